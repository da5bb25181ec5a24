package app.hooks

import app.media.LoggerWrapper
import app.replay.UploadErrorLog
import app.storage.KeyValueStore
import com.amplitude.android.sessionreplay.Diagnostics
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Uploads the finished storage files one at a time. Flush signals arrive on [flushChannel]; the
 * one that may start an upload is passed on to [uploadChannel], which keeps at most one pending.
 *
 * @property storageDispatcher runs the storage work (resolving, reading and deleting files)
 * @property flushDispatcher runs the flush loop and the delayed flushes
 * @property networkDispatcher runs the network calls
 */
internal abstract class UploaderBase<T>(
    internal val storage: KeyValueStore,
    private val scope: CoroutineScope,
    private val storageDispatcher: CoroutineDispatcher,
    private val flushDispatcher: CoroutineDispatcher,
    private val networkDispatcher: CoroutineDispatcher,
    internal val logger: LoggerWrapper,
    private val diagnostics: Diagnostics,
    private val bandwidthThrottler: UploadLimiter,
) {
    /**
     * Written by start and read by the upload loop on another thread.
     */
    @Volatile
    var running = false

    @Volatile
    var flushing = false

    /**
     * Read only for logging in the flush loop; it never holds back a signal.
     */
    @Volatile
    private var uploading = false

    val flushDelayMs = 30_000L
    /**
     * This channel is unlimited, so flush() never blocks and never drops a signal.
     */
    val flushChannel = Channel<UploadMessage>(Channel.UNLIMITED)
    /**
     * Conflated, so only the newest pending signal is kept. Many flushes during one upload start
     * just one more pass.
     */
    val uploadChannel = Channel<UploadMessage>(Channel.CONFLATED)

    @Volatile
    var currentUri: String? = null

    /**
     * Posts the events of the storage file [uri].
     */
    abstract fun uploadBatch(dataItems: T, uri: String): HttpResponse

    fun start() {
        running = true
        // Call start once: each call adds another shutdown hook and another pair of loops.
        Runtime.getRuntime().addShutdownHook(ShutdownThread(this))
        scope.launch(flushDispatcher) {
            // Signals are forwarded even during an upload, where the conflated channel merges them
            // with any waiting signal.
            for (message in flushChannel) {
                if (uploading) {
                    logger.debugLazy(UploadInProgressMessage(this@UploaderBase))
                }
                uploadChannel.send(message)
            }
        }
        // This loop handles one message at a time, so flush passes never overlap.
        scope.launch(storageDispatcher) {
            for (message in uploadChannel) {
                if (message.action == UploadAction.FLUSH) {
                    uploadFiles()
                }
            }
        }
    }

    fun flush() {
        // The result of trySend is ignored.
        flushChannel.trySend(UploadMessage(UploadAction.FLUSH, null))
    }

    /**
     * Starts the delayed flush, unless one is already waiting.
     */
    fun scheduleFlush() {
        scope.launch(flushDispatcher) { FlushJob(this@UploaderBase)(this) }
    }

    private suspend fun uploadFiles() {
        val tried = HashSet<String>()
        while (running) {
            // Read before resolving. If the uploaded uri equals this one, it was the file being
            // written, and the pass stops after it.
            val current = storage.readString("persistent-storage-current-file-uri")
            // currentUri is read right after this call. A null or empty value ends the pass.
            ResolveStorageUri(this)()
            val uri = currentUri
            // A file that failed in this flush waits for the next one.
            if (uri.isNullOrEmpty() || !tried.add(uri)) return
            if (bandwidthThrottler.limitReached()) {
                logger.debugLazy(UploadThrottledMessage)
                return
            }
            val events = storage.readEvents(uri)
            // An empty or unreadable file is skipped. tried keeps it from being read again in this
            // pass.
            if (events.isNullOrEmpty()) continue
            uploading = true
            try {
                @Suppress("UNCHECKED_CAST")
                val response = withContext(networkDispatcher) { uploadBatch(ArrayList(events) as T, uri) }
                // A non-2xx status is thrown, so it takes the same path as a network error: it is
                // logged and tracked, the pass ends, and StoredUriCheck never sees the file.
                if (response.statusCode !in 200..299) {
                    throw IOException("Upload of $uri failed with status ${response.statusCode}: ${response.body}")
                }
                StoredUriCheck(this, uri)()
                // The file being written was rotated out for this upload, so no finished file is left.
                if (uri == current) return
            } catch (t: Throwable) {
                logger.errorLazy(UploadErrorLog(t))
                diagnostics.trackError(t, "upload")
                return
            } finally {
                // Cleared after both success and failure.
                uploading = false
            }
        }
    }
}
