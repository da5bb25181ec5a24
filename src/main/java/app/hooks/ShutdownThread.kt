package app.hooks

/**
 * Thread that cancels the uploader's channels and marks the uploader as stopped.
 *
 * @property uploader the uploader whose channels should be cancelled
 */
internal class ShutdownThread(private val uploader: UploaderBase<*>) : Thread() {
    /**
     * Cancels the upload channel before the flush channel, then clears running so FlushJob stops
     * scheduling.
     */
    override fun run() {
        uploader.uploadChannel.cancel()
        uploader.flushChannel.cancel()
        uploader.running = false
    }
}
