/*
 * Gson payload that pairs a source code with a list of mouse positions.
 */
package app.events

import com.google.gson.annotations.SerializedName

public class MouseMoveData(
    @SerializedName("source") private val source: Int,
    @SerializedName("positions") private val positions: List<MousePosition>
)
