/*
 * Gson-serialized text node with text content and an optional style flag, typed as NodeType.TEXT.
 */
package app.events

import com.google.gson.annotations.SerializedName

public class TextNode(
    itemId: Int,
    @SerializedName("textContent") private var textContent: String,
    @SerializedName("isStyle") private var style: Boolean?
)
    : Identified(itemId, NodeType.TEXT.value) {
    /**
     * Takes its id from IdGenerator.nextId() instead of from the caller.
     */
    public constructor(textContent: String, style: Boolean?) : this(
            textContent = textContent, style = style,
            itemId = IdGenerator.nextId()
        )
}
