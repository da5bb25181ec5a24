/*
 * Gson record pairing a node id, written as "id", with attribute values.
 */
package app.events

import com.google.gson.annotations.SerializedName

public class NodeAttributes(
    @SerializedName("id") private val nodeId: Int,
    @SerializedName("attributes") private val attributes: Map<String, Any?>
)
