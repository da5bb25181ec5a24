package app.events

/**
 * A view's own transform properties.
 */
data class Transform(
    val scaleX: Float,
    val scaleY: Float,
    val rotation: Float,
)
