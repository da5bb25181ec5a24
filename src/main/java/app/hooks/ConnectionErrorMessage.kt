package app.hooks

/**
 * Builds a lazily-evaluated diagnostics message for connection failures.
 *
 * @property error throwable describing the failure
 */
internal class ConnectionErrorMessage(private val error: Throwable) : () -> String {
    /**
     * Uses the throwable's toString, which includes its class name and message.
     */
    override fun invoke(): String = "Connection Error: $error"
}
