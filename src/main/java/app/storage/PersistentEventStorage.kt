/*
 * Stores serialized replay events in delimiter-separated files inside a private app directory, and
 * keeps the active file name and other strings in SharedPreferences. appendEvent serializes
 * through the subclass's packSessionEvent and rejects payloads that contain the delimiter. It
 * moves to a new file named by saveCurrentUri when the size limit would be exceeded. readEvents
 * splits a file back into events, rotateFile deletes the previous file when it holds no events,
 * and clear wipes the directory and the current-file pointer.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import app.media.LoggerWrapper
import app.replay.render.PayloadSize
import app.replay.render.ReplayFileWriter
import com.amplitude.android.sessionreplay.Diagnostics
import java.io.File
import kotlin.io.readText
import kotlin.text.contains

internal abstract class PersistentEventStorage(
    private val context: Context,
    private val maxFileSize: Long,
    private val delimiter: String,
    internal val logger: LoggerWrapper,
    internal val diagnostics: Diagnostics?,
) : KeyValueStore {
    companion object {
        private const val DEFAULT_STORAGE_PREFIX = "amplitude-session-replay"
        private const val DEFAULT_STORAGE_KEY = "replay-sequence"
        /**
         * The NUL character separates records, so a serialized event must never contain it.
         */
        private const val DEFAULT_DELIMITER = "\u0000"
        private const val CURRENT_FILE_URI = "persistent-storage-current-file-uri"
        private const val UPLOAD_HISTORY_URI = "upload-history"
    }

    private val storagePrefix: String = DEFAULT_STORAGE_PREFIX
    private val storageKey: String = DEFAULT_STORAGE_KEY

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(
            "$storagePrefix-$storageKey",
            Context.MODE_PRIVATE,
        )

    internal val storageDirectory: File = getStorageDirectory()

    constructor(
        context: Context,
        logger: LoggerWrapper,
        diagnostics: Diagnostics?,
    ) : this(
        context = context,
        maxFileSize = 9216 * 1024L,
        delimiter = DEFAULT_DELIMITER,
        logger = logger,
        diagnostics = diagnostics,
    )

    // Serializes an item; null when the item can't be serialized
    protected abstract fun packSessionEvent(item: Any): String?

    // Produces the name of the next storage file
    protected abstract fun saveCurrentUri(): String

    override fun readString(key: String): String? {
        return sharedPreferences.getString(key, null)
    }

    override fun getUploadHistory(): String? {
        return readString(UPLOAD_HISTORY_URI)
    }

    override fun writeString(
        key: String,
        value: String,
    ) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    // Appends the serialized item to the current file, followed by the delimiter
    override fun appendEvent(
        item: Any,
    ) {
        val data = listOf(item)
        // When no current file is recorded, rotateFile creates and records one before any write.
        val currentFileName = readString(CURRENT_FILE_URI) ?: rotateFile()

        try {
            var chunkSize = 0L
            // The list holds exactly one item. If packSessionEvent returns null or the payload
            // contains the delimiter, the item is dropped, and content becomes just the delimiter,
            // an empty record that readEvents later skips.
            val serializedItems =
                data.map { item ->
                    val packedEvent = packSessionEvent(item)

                    if (packedEvent == null) {
                        logger.error("Failed to serialize data")
                        null
                    } else {
                        if (!packedEvent.contains(delimiter)) {
                            // chunkSize adds only accepted payloads and excludes the delimiter; it
                            // drives the rotation check below.
                            val itemSize = PayloadSize.sizeOf(packedEvent)
                            chunkSize += itemSize
                            logger.infoLazy(ChunkAddedMessage(itemSize))
                            packedEvent
                        } else {
                            // if the packed data contains the delimiter
                            // reject the data and log an error
                            logger.error("Data contains delimiter, rejecting data")
                            diagnostics?.errorMessages?.add("Data contains delimiter, rejecting data")
                            null
                        }
                    }
                }.filterNotNull()

            val content = serializedItems.joinToString(separator = delimiter, postfix = delimiter)

            var file = File(storageDirectory, currentFileName)

            val fileSize = file.length()

            // With the default limit, a 9,437,000-byte file plus a 300-byte chunk gives 9,437,300,
            // which exceeds 9,437,184, so a new file is started. A chunk larger than the limit is
            // still written into the fresh file.
            if (fileSize + chunkSize > maxFileSize) {
                file = File(storageDirectory, rotateFile())
            }

            if (!file.exists()) {
                file.parentFile?.mkdirs()
                file.createNewFile()
            }

            // Write errors go to diagnostics and the log but are not rethrown, so the event is
            // lost.
            try {
                ReplayFileWriter.write(file, content)

                logger.debugLazy(WriteSuccessMessage(file))
            } catch (e: Throwable) {
                diagnostics?.errorMessages?.add("Error writing content to file: ${e.message}")
                logger.errorLazy(WriteErrorMessage(e))
            }
        } catch (throwable: Throwable) {
            logger.errorLazy(WriteFailureMessage(throwable))
        }
    }

    override fun readEvents(fileUri: String): MutableList<String>? {
        val file = File(storageDirectory, fileUri)

        val fileString =
            if (!file.exists()) {
                logger.errorLazy(FileMissingMessage(fileUri))
                null
            } else {
                file.readText()
            }

        // Empty segments are dropped: "a\0b\0" splits into a, b and an empty string and returns
        // [a, b]. A missing file returns null.
        return fileString?.split(delimiter)?.filterTo(ArrayList()) { it.isNotEmpty() }
    }

    override fun deleteFile(fileUri: String): Boolean {
        val file = File(storageDirectory, fileUri)
        return if (!file.exists()) {
            logger.errorLazy(DeleteMissingMessage(fileUri))
            false
        } else {
            file.delete()
        }
    }

    override fun rotateFile(): String {
        val oldFileUri = readString(CURRENT_FILE_URI)

        // The pointer moves to the new name before the old file is inspected. An old file that is
        // missing or holds only empty records is deleted; when it is missing, errors are logged
        // twice along the way.
        val newFileUri = saveCurrentUri()
        sharedPreferences.edit().putString(CURRENT_FILE_URI, newFileUri).apply()

        // if the old file is empty, delete it
        if (oldFileUri != null) {
            val fileStrings: List<String>? = readEvents(oldFileUri)
            if (fileStrings == null || fileStrings.isEmpty()) {
                deleteFile(oldFileUri)
            }
        }
        return newFileUri
    }

    /**
     * Deletes every storage file; the next append starts a new one.
     */
    override fun clear() {
        // listFiles returns null when the directory cannot be listed, and then only the pointer is
        // removed.
        storageDirectory.listFiles()?.forEach { it.delete() }
        sharedPreferences.edit().remove(CURRENT_FILE_URI).apply()
    }

    private fun getStorageDirectory(): File {
        return context.getDir(storagePrefix, Context.MODE_PRIVATE)
    }
}
