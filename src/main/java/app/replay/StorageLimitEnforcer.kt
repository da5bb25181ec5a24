/*
 * Trims replay storage back under replay.storageLimitBytes by deleting whole sessions, oldest
 * first. It measures the storage directory recursively and returns early when within the limit.
 * Otherwise it groups top-level file names into sessions by the text before the last '-' and
 * deletes sessions in numeric id order until the running estimate fits.
 */
package app.replay

import app.storage.FileDeleteCommand
import com.amplitude.android.sessionreplay.SessionReplay
import java.io.File
import java.util.LinkedList

class StorageLimitEnforcer(private val replay: SessionReplay) {

    fun enforce() {
        val storageDirectory = replay.storage.storageDirectory

        // A missing directory counts as 0 bytes, and a plain file counts as its own length.
        val initialStorageTotal = if (!storageDirectory.exists()) {
            0L
        } else if (!storageDirectory.isDirectory) {
            storageDirectory.length()
        } else {
            val children = LinkedList<File>()
            children.add(storageDirectory)

            // Breadth-first walk: subdirectories are queued and only regular file lengths are
            // summed.
            val sizeInBytes = {
                var total = 0L
                while (children.isNotEmpty()) {
                    val file = children.removeAt(0)
                    if (!file.exists()) {
                        continue
                    }
                    val files = file.listFiles()
                    if (files.isNullOrEmpty()) {
                        continue
                    }
                    for (child in files) {
                        if (child.isDirectory) {
                            children.add(child)
                        } else {
                            total += child.length()
                        }
                    }
                }
                total
            }
            sizeInBytes()
        }

        if (initialStorageTotal <= replay.storageLimitBytes) {
            // Configured limits not reached.
            return
        }

        val sessions = ArrayDeque<String>()
        // Keeps sessions in the order they were first seen
        val eventsBySession = LinkedHashMap<String, ArrayList<String>>()

        // A name whose prefix is not numeric gets a null key, which sortedBy places first.
        val fileList = replay.storage.storageDirectory.listFiles()?.map { it.name }
            // Session ids grow with time, so the oldest session comes first.
            ?.sortedBy { it.substringBeforeLast('-').toLongOrNull() } ?: emptyList()

        fileList.forEach { fileName ->
            val sessionId = fileName.substring(0, fileName.lastIndexOf('-'))
            // Files sharing a prefix land in one list, so "42-1" and "42-2" both go under "42".
            // getOrPut adds each id to sessions only once.
            val sessionCollection = eventsBySession.getOrPut(sessionId) {
                sessions.add(sessionId)
                ArrayList()
            }
            sessionCollection.add(fileName)
        }

        // Example: limit 1000, total 1500, sessions 10 (600 bytes), 11 and 12. Session 10 is
        // deleted, leaving 900, and the loop stops. A session is deleted in full before the limit
        // is checked again.
        var remainingBytes = initialStorageTotal
        // The last remaining session is never removed
        while (sessions.size > 1 && remainingBytes > replay.storageLimitBytes) {
            val nextSessionId = sessions.removeFirst()
            replay.sessionReplayLogger.warn("Storage limit reached, removing storage of $nextSessionId")
            eventsBySession[nextSessionId]?.forEach {
                // Errors are caught per file and logged, so one failure does not stop the
                // session's remaining files.
                try {
                    // Inside run, storageDirectory and logger refer to replay.storage's members. A
                    // missing file is logged and given size -1, so nothing is subtracted for it.
                    val fileSize = replay.storage.run {
                        val file = File(storageDirectory, it)
                        if (!file.exists()) {
                            logger.errorLazy(
                                FileDeleteCommand(it)
                            )
                            -1L
                        } else {
                            file.length()
                        }
                    }
                    if (fileSize > 0) {
                        remainingBytes -= fileSize
                    }
                    replay.storage.deleteFile(it)
                } catch (throwable: Throwable) {
                    replay.sessionReplayLogger.errorLazy { "Error clearing block: $throwable" }
                }
            }
        }
    }
}
