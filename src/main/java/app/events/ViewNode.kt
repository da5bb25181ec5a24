/*
 * Mutable tree node describing one Android view: its class, ids, position, size, scroll, matrix,
 * text fields, bounds and sibling ids, typed as NodeType.ELEMENT. insertChild builds the tree by
 * placing a child in the children list and updating the nextId of the neighbours it touches and
 * the child's previousId. copy() and contentKey return a version of a node that keeps its id but
 * has no children, nextId or extras, so content can be compared without the subtree. equals and
 * hashCode cover every field, including children and the transient debug fields, so two nodes are
 * equal only when their whole subtrees match.
 */
package app.events

import android.graphics.Matrix
import app.geometry.RectOptions
import app.media.DrawableEntry

public class ViewNode(
    itemId: Int = IdGenerator.nextId(),
    public var viewClassName: String,
    public var viewId: String? = null,
    public var viewIdName: String? = null,
    public var visible: Boolean = false,
    public val left: Int,
    public val top: Int,
    public val zoom: Float? = null,
    public val width: Int,
    public val height: Int,
    public var scrollX: Int = 0,
    public var scrollY: Int = 0,
    public var matrix: Matrix? = null,
    public var leftEdge: RectOptions? = null,
    public var rightEdge: RectOptions? = null,
    private var transform: Transform? = null,
    private var accessibilityLabel: String? = null,
    public var startIndex: Int? = null,
    public var endIndex: Int? = null,
    public var opacity: Float? = null,
    public var clickable: Boolean? = null,
    public var hint: String? = null,
    public var inputType: Int? = null,
    private var text: String? = null,
    private var labelText: String? = null,
    public var resourceName: String? = null,
    private var contentDesc: String? = null,
    private var hintText: String? = null,
    public var prevBounds: RectOptions? = null,
    private var nextBounds: RectOptions? = null,
    public var previousId: Int? = null,
    public var nextId: Int? = null,
    public var children: MutableList<ViewNode>? = null,
    @Transient
    public var debugName: String? = null,
    @Transient
    public var debugTag: String? = null,
    public var extras: DrawableEntry? = DrawableEntry(null, null, 0L)
) : Identified(itemId, NodeType.ELEMENT.value) {
    // Keeps the constructor's itemId for copy(), equals and hashCode. Nothing in this class
    // reassigns it after init.
    private var nodeId: Int

    init {
        this.nodeId = itemId
    }

    // This is a shallow copy: it keeps the id and previousId and shares references such as matrix,
    // edges and bounds. It sets nextId, children and extras to null, so the copy sits outside any
    // tree.
    public fun copy(): ViewNode = ViewNode(
            itemId = nodeId,
            viewClassName = viewClassName,
            viewId = viewId,
            viewIdName = viewIdName,
            visible = visible,
            left = left,
            top = top,
            zoom = zoom,
            width = width,
            height = height,
            scrollX = scrollX,
            scrollY = scrollY,
            matrix = matrix,
            leftEdge = leftEdge,
            rightEdge = rightEdge,
            transform = transform,
            accessibilityLabel = accessibilityLabel,
            startIndex = startIndex,
            endIndex = endIndex,
            opacity = opacity,
            clickable = clickable,
            hint = hint,
            inputType = inputType,
            text = text,
            labelText = labelText,
            resourceName = resourceName,
            contentDesc = contentDesc,
            hintText = hintText,
            prevBounds = prevBounds,
            nextBounds = nextBounds,
            previousId = previousId,
            nextId = null,
            children = null,
            debugName = debugName,
            debugTag = debugTag,
            extras = null
        )

    // Links the child to this node and to its neighbouring siblings, then inserts it.
    public fun insertChild(child: ViewNode?, index: Int): Unit {
        // A null child is ignored and the list is left untouched.
        if (child == null) {
            return
        }
        // The list is created lazily, as an ArrayDeque, on the first insert.
        if (this.children == null) {
            this.children = ArrayDeque()
        }

        // The child's previousId receives this parent's itemId. It is set before the index is
        // used, so an insert that throws still leaves it changed.
        child.previousId = this.itemId
        if (index >= 0) {
            // Example with children [A, B] and index 1: A.nextId becomes C's id, the list becomes
            // [A, C, B], and since 1 < 2 C.nextId becomes B's id. With index 2, B links to C and C
            // keeps whatever nextId it had.
            if (index > 0) {
                // An index above the current size throws an index exception here, before anything
                // is inserted.
                this.children!![index - 1].nextId = child.itemId
            }

            this.children!!.add(index, child)
            // Only a child placed before the end gets a nextId. The neighbour at index + 1 keeps
            // its own links.
            if (index < this.children!!.size - 1) {
                child.nextId = this.children!![index + 1].itemId
            }
        } else {
            // A negative index appends. The current last child, if any, points its nextId at the
            // new child, and the child's own nextId is left as it was.
            val last: ViewNode? = this.children!!.lastOrNull()
            if (last != null) {
                last.nextId = child.itemId
            }

            this.children!!.add(child)
        }
    }

    public fun show(): Unit {
        this.visible = true
    }

    // The placeholder flag that show() sets: a closed node is drawn as a placeholder, without
    // snapshot or children.
    public fun isClosed(): Boolean = this.visible

    // What a diff compares for a node that kept its id: the node without children and links.
    public val contentKey: ViewNode
        get() = copy()

    // Swaps the whole child list without updating any nextId or previousId. Passing null removes
    // the children.
    public fun replaceChildren(deque: ArrayDeque<ViewNode>?): Unit {
        this.children = deque
    }

    // Example output: [android.widget.Button submit] [xy=10,20] [wh=100x40]. A null viewId prints
    // as null.
    public override fun toString(): String = StringBuilder().apply {
            append("[")
            append(this@ViewNode.viewClassName)
            append(' ')
            append(this@ViewNode.viewId)
            append("] [xy=")
            append(this@ViewNode.left)
            append(',')
            append(this@ViewNode.top)
            append("] [wh=")
            append(this@ViewNode.width)
            append("x")
            append(this@ViewNode.height)
            append(']')
        }.toString()

    // Folds every field, in declaration order, into the result with a multiplier of 31, and a null
    // field adds 0. This keeps the hash consistent with equals, so a field added to one must be
    // added to the other. For example, nodeId 7 seeds 7, and the next step is 7 * 31 +
    // viewClassName.hashCode(). Int overflow wraps silently.
    public override fun hashCode(): Int {
        var result = this.nodeId.hashCode()
        result = result * 31 + this.viewClassName.hashCode()
        result = result * 31 + (this.viewId?.hashCode() ?: 0)
        result = result * 31 + (this.viewIdName?.hashCode() ?: 0)
        result = result * 31 + this.visible.hashCode()
        result = result * 31 + this.left.hashCode()
        result = result * 31 + this.top.hashCode()
        result = result * 31 + (this.zoom?.hashCode() ?: 0)
        result = result * 31 + this.width.hashCode()
        result = result * 31 + this.height.hashCode()
        result = result * 31 + this.scrollX.hashCode()
        result = result * 31 + this.scrollY.hashCode()
        result = result * 31 + (this.matrix?.hashCode() ?: 0)
        result = result * 31 + (this.leftEdge?.hashCode() ?: 0)
        result = result * 31 + (this.rightEdge?.hashCode() ?: 0)
        result = result * 31 + (this.transform?.hashCode() ?: 0)
        result = result * 31 + (this.accessibilityLabel?.hashCode() ?: 0)
        result = result * 31 + (this.startIndex?.hashCode() ?: 0)
        result = result * 31 + (this.endIndex?.hashCode() ?: 0)
        result = result * 31 + (this.opacity?.hashCode() ?: 0)
        result = result * 31 + (this.clickable?.hashCode() ?: 0)
        result = result * 31 + (this.hint?.hashCode() ?: 0)
        result = result * 31 + (this.inputType?.hashCode() ?: 0)
        result = result * 31 + (this.text?.hashCode() ?: 0)
        result = result * 31 + (this.labelText?.hashCode() ?: 0)
        result = result * 31 + (this.resourceName?.hashCode() ?: 0)
        result = result * 31 + (this.contentDesc?.hashCode() ?: 0)
        result = result * 31 + (this.hintText?.hashCode() ?: 0)
        result = result * 31 + (this.prevBounds?.hashCode() ?: 0)
        result = result * 31 + (this.nextBounds?.hashCode() ?: 0)
        result = result * 31 + (this.previousId?.hashCode() ?: 0)
        result = result * 31 + (this.nextId?.hashCode() ?: 0)
        // The list hashes its elements in order, so this step recurses through the whole subtree.
        result = result * 31 + (this.children?.hashCode() ?: 0)
        result = result * 31 + (this.debugName?.hashCode() ?: 0)
        result = result * 31 + (this.debugTag?.hashCode() ?: 0)
        result = result * 31 + (this.extras?.hashCode() ?: 0)
        return result
    }

    // Compares the same fields as hashCode one by one and returns false at the first difference.
    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is ViewNode) {
            return false
        } else {

            if (this.nodeId != other.nodeId) {
                return false
            } else if (this.viewClassName != other.viewClassName) {
                return false
            } else if (this.viewId != other.viewId) {
                return false
            } else if (this.viewIdName != other.viewIdName) {
                return false
            } else if (this.visible != other.visible) {
                return false
            } else if (this.left != other.left) {
                return false
            } else if (this.top != other.top) {
                return false
            } else if ((this.zoom as Any?) != (other.zoom as Any?)) {
                return false
            } else if (this.width != other.width) {
                return false
            } else if (this.height != other.height) {
                return false
            } else if (this.scrollX != other.scrollX) {
                return false
            } else if (this.scrollY != other.scrollY) {
                return false
            } else if (this.matrix != other.matrix) {
                return false
            } else if (this.leftEdge != other.leftEdge) {
                return false
            } else if (this.rightEdge != other.rightEdge) {
                return false
            } else if (this.transform != other.transform) {
                return false
            } else if (this.accessibilityLabel != other.accessibilityLabel) {
                return false
            } else if (this.startIndex != other.startIndex) {
                return false
            } else if (this.endIndex != other.endIndex) {
                return false
            } else if ((this.opacity as Any?) != (other.opacity as Any?)) {
                return false
            } else if (this.clickable != other.clickable) {
                return false
            } else if (this.hint != other.hint) {
                return false
            } else if (this.inputType != other.inputType) {
                return false
            } else if (this.text != other.text) {
                return false
            } else if (this.labelText != other.labelText) {
                return false
            } else if (this.resourceName != other.resourceName) {
                return false
            } else if (this.contentDesc != other.contentDesc) {
                return false
            } else if (this.hintText != other.hintText) {
                return false
            } else if (this.prevBounds != other.prevBounds) {
                return false
            } else if (this.nextBounds != other.nextBounds) {
                return false
            } else if (this.previousId != other.previousId) {
                return false
            } else if (this.nextId != other.nextId) {
                return false
            } else if (this.children != other.children) {
                return false
            } else if (this.debugName != other.debugName) {
                return false
            } else if (this.debugTag != other.debugTag) {
                return false
            } else {
                return this.extras == other.extras
            }
        }
    }
}
