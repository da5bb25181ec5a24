/*
 * Gson-serialized document root that holds its child nodes and a compat mode defaulting to
 * "BackCompat".
 */
package app.events

import com.google.gson.annotations.SerializedName

public class DocumentNode(
    itemId: Int,
    @SerializedName("childNodes") private val childNodes: List<Identified>,
    @SerializedName("compatMode") private var compatMode: String? = "BackCompat"
)
    : Identified(itemId, NodeType.DOCUMENT.value)
