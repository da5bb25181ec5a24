package app.hooks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Waits for the configured flush delay and then feeds a flush signal into the flush channel.
 * Skips execution when the scope is inactive, when already flushing or when the uploader has
 * been stopped.
 *
 * @property uploader owner providing the flush delay and channel
 */
internal class FlushJob(private val uploader: UploaderBase<*>) {
    /**
     * The flushing flag stops overlapping delayed flushes, so at most one is pending.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        if (!scope.isActive || !uploader.running || uploader.flushing) return
        uploader.flushing = true
        delay(uploader.flushDelayMs)
        // trySend does not suspend; if the channel is closed or full the signal is silently
        // dropped.
        uploader.flushChannel.trySend(UploadMessage(UploadAction.FLUSH, null))
        uploader.flushing = false
    }
}
