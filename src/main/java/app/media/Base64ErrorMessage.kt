package app.media

/**
 * Deferred error message for Base64 encoding failures during bitmap rendering.
 */
internal object Base64ErrorMessage : () -> String {
    /**
     * Implemented as a function object so the message string is only built when error logging is
     * enabled.
     */
    override fun invoke(): String = "Error getting base64 for bitmap rendering"
}
