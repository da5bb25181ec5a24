/*
 * Holds optional left, top, right and bottom edge values, each independently nullable.
 */
package app.geometry

data class RectOptions(
    val left: Int?,
    val top: Int?,
    val right: Int?,
    val bottom: Int?
)
