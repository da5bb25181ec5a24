package app.events

import com.google.gson.annotations.SerializedName

/**
 * One pointer position of a move batch; timeOffset is the time since the gesture started.
 */
class MousePosition(
    @SerializedName("x") val x: Int,
    @SerializedName("y") val y: Int,
    @SerializedName("id") val id: Int,
    @SerializedName("timeOffset") val timeOffset: Long,
)
