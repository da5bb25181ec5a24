/*
 * Gson payload for one mutation batch: added nodes, removed items, attribute changes and texts,
 * plus a source code and an iframe-attach flag. The adds, removes and attributes lists may be
 * null.
 */
package app.events

import com.google.gson.annotations.SerializedName

public class MutationData(
    @SerializedName("adds") private val adds: List<NodeAddition>?,
    @SerializedName("removes") private val removes: List<ParentedItem>?,
    @SerializedName("attributes") private val attributes: List<NodeAttributes>?,
    @SerializedName("source") private val source: Int,
    @SerializedName("texts") private val texts: List<Any>,
    @SerializedName("isAttachIframe") private val attachIframe: Boolean?
)
