package app.hooks

/**
 * Lazily constructs a diagnostics message for cases where an upload is already running, including
 * the URI currently being processed.
 *
 * @property uploader the uploader that tracks the active upload URI
 */
internal class UploadInProgressMessage(private val uploader: UploaderBase<*>) : () -> String {
    /**
     * currentUri is read when the message is built, at logging time.
     */
    override fun invoke(): String = "Upload already in progress. Waiting for pending upload to complete. uri=${uploader.currentUri}"
}
