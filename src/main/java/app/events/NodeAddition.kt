/*
 * Gson record of one added node with its optional parent id and next-sibling id.
 */
package app.events

import com.google.gson.annotations.SerializedName

public class NodeAddition(
    @SerializedName("node") private val node: Identified,
    @SerializedName("parentId") private val parentId: Int?,
    @SerializedName("nextId") private val nextId: Int?
)
