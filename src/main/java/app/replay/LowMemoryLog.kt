/*
 * Lazy fixed log message for the low-memory clear-and-stop case.
 */
package app.replay

internal object LowMemoryLog : () -> Any {
    override fun invoke(): Any {
        return "In low memory state, clearing cache and stopping session replay"
    }
}
