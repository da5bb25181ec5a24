package app.hooks

/**
 * Decides whether uploads must wait.
 */
internal interface UploadLimiter {
    /**
     * When this returns true, uploadFiles ends the pass without uploading, and the files stay for
     * a later flush.
     */
    fun limitReached(): Boolean
}
