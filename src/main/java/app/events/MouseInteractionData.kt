package app.events

import com.google.gson.annotations.SerializedName

/**
 * rrweb mouse interaction payload; its source is always the mouse-interaction source, 2.
 */
class MouseInteractionData(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: Int,
    @SerializedName("x") val x: Int,
    @SerializedName("y") val y: Int,
    @SerializedName("pointerType") val pointerType: Int,
    @SerializedName("pointerId") val pointerId: Int,
) {
    /**
     * This is declared in the body, so Gson writes it as a constant and it is never a constructor
     * argument.
     */
    @SerializedName("source")
    val source: Int = 2
}
