package app.events

/**
 * Pointer ids reported with touch interactions.
 */
enum class PointerIdGenerator(private val code: Int) {
    /**
     * This is the only pointer id. code() gives the wire value, not the ordinal.
     */
    primary(0);

    fun code(): Int = code
}
