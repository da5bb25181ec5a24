package app.events

/**
 * rrweb pointer types, and the incremental source of touch moves.
 */
enum class ReplayEventFactory(private val code: Int) {
    /**
     * touch is pointer type 2. touchMoveSource, 6, is an incremental source and goes in a
     * different field.
     */
    touch(2);

    fun code(): Int = code

    companion object {
        fun touchMoveSource(): Int = 6
    }
}
