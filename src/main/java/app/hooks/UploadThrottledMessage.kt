package app.hooks

/**
 * Produces a diagnostics message for throttled uploads.
 */
internal object UploadThrottledMessage : () -> String {
    /**
     * A singleton because the text never changes.
     */
    override fun invoke(): String = "Upload throttled"
}
