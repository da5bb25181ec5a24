/*
 * Turns a ViewNode tree into nested, absolutely positioned div ElementNodes with inline CSS, and
 * adds the images it finds to a list the caller owns. buildNode walks the tree depth first and
 * calls buildStyles for each node's attributes. buildStyles adds an ImageAsset to imageContent for
 * each node with an image and puts that asset's class name on the element. buildImageRule turns an
 * EncodedImage and a class name into a CSS rule with a base64 data URL background. joinStyles and
 * inlineStyle format property maps into the CSS declaration text that all of these use.
 */
package app.lazy

import app.events.ElementNode
import app.events.Identified
import app.events.ViewNode
import app.events.ViewType
import app.geometry.ColorUtils
import app.geometry.Delimiters
import app.geometry.ImageIconFactory
import java.util.Objects

object NodeRenderer {
    /**
     * Recursively builds div element nodes from a tree of [ViewNode].
     */
    fun buildNode(mobileNode: ViewNode, imageContent: ArrayList<ImageAsset>): ElementNode {
        // Starts empty and is a var because a node with prevBounds replaces it with a one-element
        // list holding the container.
        var children: MutableList<Identified> = mutableListOf()
        if (mobileNode.prevBounds != null) {
            if (children.size > 0) {
                if (mobileNode.prevBounds?.left != null && mobileNode.prevBounds?.left == 1) {
                    children.add(0, ImageIconFactory.createImageIcon())
                }
                if (mobileNode.prevBounds?.right != null && mobileNode.prevBounds?.right == 1) {
                    children.add(ImageIconFactory.createImageIcon())
                }
            }
            // The container gets the items gathered so far, or a single icon from ImageIconFactory
            // when there are none, so the node's own children are appended after it.
            children = mutableListOf<Identified>(
                ElementNode(
                    tagName = "div",
                    attributes = mapOf(
                        "style" to inlineStyle(
                            "display" to "flex",
                            "justify-content" to "stretch",
                            "width" to "100%",
                            "height" to "100%"
                        ),
                        "data-view-class" to "compound-drawable-container"
                    ),
                    childNodes = children.ifEmpty { listOf(ImageIconFactory.createImageIcon()) }
                )
            )
        }
        // A null children list counts as none. Every recursive call shares the same imageContent,
        // so images from the whole subtree collect in one list in depth-first order.
        if (mobileNode.children?.isNotEmpty() ?: false) {
            mobileNode.children?.forEach {
                children.add(buildNode(it, imageContent))
            }
        }
        return ElementNode(
            mobileNode.itemId,
            "div",
            buildStyles(mobileNode, imageContent),
            children
        )
    }

    /**
     * Builds the element attributes, including the inline style, for a [ViewNode].
     */
    fun buildStyles(mobileNode: ViewNode, imageContent: ArrayList<ImageAsset>): Map<String, Any?> {
        val classes = mutableListOf<String>()
        // Null values stay in this map and are skipped later by joinStyles, so unset fields write
        // no declaration; font-size is joined with no unit.
        val style = listOf<Pair<String, Any?>>(
            "color" to (mobileNode.startIndex?.let { ColorUtils.toHexString(it) }),
            "background-color" to (mobileNode.endIndex?.let { ColorUtils.toHexString(it) }),
            "font-size" to mobileNode.opacity?.toInt(),
            "font-family" to mobileNode.hint,
            "text-transform" to if (mobileNode.clickable == true) "uppercase" else null,
        )
            .toMap()
            .toMutableMap()
        if (mobileNode.inputType != null) {
            style["font-weight"] = mobileNode.inputType
        }

        // The four rightEdge sides map clockwise from top-left, and the map is joined with a px
        // suffix, so a left of 8 becomes "border-top-left-radius:8px;".
        val radii = listOf<Pair<String, Any?>>(
            "border-top-left-radius" to mobileNode.rightEdge?.left,
            "border-top-right-radius" to mobileNode.rightEdge?.top,
            "border-bottom-right-radius" to mobileNode.rightEdge?.right,
            "border-bottom-left-radius" to mobileNode.rightEdge?.bottom
        )
            .toMap()
            .toMutableMap()

        // Works with edges rather than a size so insets subtract cleanly: left 10 and width 100
        // give right 110, and leftEdge insets of 5 on the left and right give left 15, right 105
        // and a width of 90.
        var left = mobileNode.left
        var top = mobileNode.top
        var right = mobileNode.left + mobileNode.width
        var bottom = mobileNode.top + mobileNode.height
        // Inset the bounds on each side
        top = mobileNode.leftEdge?.top?.plus(top) ?: top
        left = mobileNode.leftEdge?.left?.plus(left) ?: left
        bottom = mobileNode.leftEdge?.bottom?.let { bottom - it } ?: bottom
        right = mobileNode.leftEdge?.right?.let { right - it } ?: right

        val px = "px"
        val zIndex = mobileNode.zoom?.toInt() ?: 0
        val baseStyles = inlineStyle(
            "position" to "absolute",
            "left" to "$left$px",
            "top" to "$top$px",
            "width" to "${right - left}$px",
            "height" to "${bottom - top}$px"
        )
        // The z-index pair is formatted but not added to the style
        if (zIndex != 0) {
            Objects.toString("z-index" to zIndex)
        }

        // Insertion order is kept, so the margins are written before the transform.
        val transforms = LinkedHashMap<String, Any?>()
        // Scroll offsets become negative margins, so a scrollY of 40 writes margin-top:-40px.
        if (mobileNode.scrollY != 0) {
            transforms["margin-top"] = "${-(mobileNode.scrollY)}$px"
        }
        if (mobileNode.scrollX != 0) {
            transforms["margin-left"] = "${-(mobileNode.scrollX)}$px"
        }
        // The nine values are treated as a row-major 3x3 matrix, and their first two rows are read
        // column by column into CSS matrix(a, b, c, d, e, f), hence indices 0, 3, 1, 4, 2, 5. An
        // identity matrix writes no transform.
        mobileNode.matrix
            ?.takeUnless { it.isIdentity }
            ?.let {
                val matrixValues = FloatArray(9)
                it.getValues(matrixValues)
                transforms["transform"] =
                    "matrix(${matrixValues[0]}, ${matrixValues[3]}, ${matrixValues[1]}, ${matrixValues[4]}, ${matrixValues[2]}, ${matrixValues[5]})"
                transforms["transform-origin"] = "0 0"
            }

        (mobileNode.debugName ?:
            if (mobileNode.debugTag == ViewType.Image.value)
                "https://static.amplitude.com/onenav/static/img/image-icon.svg"
            else null
        )?.let {
            // debugName is used as the image data; when it is missing, only Image nodes fall back
            // to the placeholder icon URL. debugTag becomes the identifier that buildImageRule
            // checks for ImageButton.
            val data = ImageEncoder.encodeImage(it, mobileNode.debugTag)
            // The class name comes from the content hash, so equal data gives the same class, but
            // each call still adds a new ImageAsset, even when the digest repeats.
            val ruleId = "bg-${data.digest}"
            classes.add(
                ruleId
            )
            imageContent.add(
                ImageAsset(
                    data = data,
                    classes = ruleId
                )
            )
        }

        // Later declarations win in CSS, so when visible is true the appended defaultStyles
        // override the background-color set from endIndex.
        val styleText = baseStyles +
            joinStyles("", transforms) +
            joinStyles(px, radii) +
            joinStyles("", style) +
            (if (mobileNode.visible) joinStyles("", defaultStyles) else "")

        // In viewId, every match of the Delimiters dot, colon and slash patterns is replaced with
        // its separator. The returned map can still hold null values for data-view-class and
        // data-resource-name.
        return listOf<Pair<String, Any?>>(
            "style" to styleText,
            "data-view-class" to mobileNode.viewClassName,
            "data-resource-name" to mobileNode.viewId
                ?.replace(Delimiters.dotRegex, Delimiters.separator)
                ?.replace(Delimiters.colonRegex, Delimiters.separator)
                ?.replace(Delimiters.slashRegex, Delimiters.separator)
        )
            .toMap()
            .toMutableMap()
            .run {
                // plus returns a new map, so class is present only when the node contributed an
                // image.
                if (classes.isNotEmpty()) {
                    plus(
                        mapOf(
                            "class" to classes.joinToString(" ")
                        )
                    )
                } else {
                    this
                }
            }
            .run {
                if (mobileNode.viewIdName != null) {
                    plus(
                        mapOf(
                            "data-handler" to mobileNode.viewIdName
                        )
                    )
                } else this
            }
    }

    /**
     * Builds the CSS rule that shows [encodedImage] as the background of the class [identifier].
     */
    fun buildImageRule(encodedImage: EncodedImage, identifier: String): String {
        // mimeType comes from the format, which ImageEncoder always sets to WEBP.
        val mimeType = encodedImage.format.mimeType
        val layoutStyle = inlineStyle(
            "display" to "flex",
            "align-items" to "stretch",
            "justify-content" to "center",
            "background-size" to "contain",
            "background-repeat" to "no-repeat"
        )
        val rules = arrayListOf<String>()
        // This matches the placeholder icon URL that buildStyles uses for Image nodes, and gives
        // that rule a light background colour.
        if (encodedImage.data == "https://static.amplitude.com/onenav/static/img/image-icon.svg") {
            rules.add(
                inlineStyle(
                    "background" to "#ebf5ff"
                )
            )
        }
        // The identifier holds the node's debugTag, as set in buildStyles.
        if (encodedImage.identifier == ViewType.ImageButton.value) {
            rules.add(
                inlineStyle(
                    "object-fit" to "contain"
                )
            )
        }
        val extraRules = rules.joinToString("\n")
        // The extra rules, joined by newlines, follow the layout declarations inside the same
        // braces, and data is inserted verbatim after "base64,".
        return ".$identifier { background-image: url(data:$mimeType;base64,${
        encodedImage.data
        }); $layoutStyle $extraRules}"
    }

    /**
     * Folds over the keys, skips null values and writes "key:value" plus the suffix and ";" with
     * no spaces: suffix "px" with {a=4, b=null} gives "a:4px;", and an empty map gives "".
     */
    fun joinStyles(suffix: String, map: Map<String, Any?>) =
        map.keys.fold("") { acc, key ->
            val value = map[key] ?: return@fold acc
            "$acc$key:$value$suffix;"
        }

    /**
     * Repeated property names keep their last value because of toMap.
     */
    fun inlineStyle(
        vararg styles: Pair<String, Any?>
    ):
        String =
        if (styles.isNotEmpty()) styles.toMap().let { joinStyles("", it) }
        else ""

    /**
     * Placeholder styles: a grey background with a "not supported" image and a dotted red border.
     */
    val defaultStyles = mapOf(
        "background-color" to "#DEDFE2",
        "background-image" to "url(https://static.amplitude.com/onenav/static/img/image-not-supported.svg)",
        "background-size" to "clamp(64px, 20%, 80%)",
        "background-repeat" to "no-repeat",
        "background-position" to "center",
        "border" to "dotted",
        "border-width" to "2px",
        "border-color" to "red"
    )

    private val filter = listOf(
        "^View$",
        "Button$",
        "ImageView$",
        "Text",
        "^DecorView$",
        "Layout$",
        "LayoutCompat$",
        "^ActionBarContainer$",
        "Toolbar$",
        "ContainerView$",
        "ScrollView$",
        "RecyclerView$",
        "ComposeView$",
        "^AmpBlockedView$"
    )
}
