package app.events

/**
 * rrweb mouse interaction types for touches.
 */
enum class TouchActions(private val code: Int) {
    /**
     * These wire values are not contiguous, so use code() and never the ordinal.
     */
    down(7),
    up(9),
    cancel(10);

    fun code(): Int = code
}
