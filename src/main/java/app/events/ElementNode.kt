/*
 * Gson-serialized element node with a tag name, an attribute map, child nodes and optional SVG,
 * block and custom flags. Its id defaults to the next IdGenerator value and its node type is
 * NodeType.ELEMENT.
 */
package app.events

import com.google.gson.annotations.SerializedName

public class ElementNode(
    itemId: Int = IdGenerator.nextId(),
    @SerializedName("tagName") private var tagName: String,
    @SerializedName("attributes") private var attributes: Map<String, Any?> = emptyMap(),
    @SerializedName("childNodes") private val childNodes: List<Identified> = emptyList(),
    @SerializedName("isSVG") private var svg: Boolean? = null,
    @SerializedName("needBlock") private var needBlock: Boolean? = null,
    @SerializedName("isCustom") private var custom: Boolean? = null
)
    : Identified(itemId, NodeType.ELEMENT.value) {
    /**
     * The values here are shared by every instance, and tagFlag and lastId can be reassigned from
     * anywhere.
     */
    public companion object ElementDefaults {
        public val tagMode: Int = 1

        public var tagFlag: Int = 2

        public var lastId: Int = 0
    }
}
