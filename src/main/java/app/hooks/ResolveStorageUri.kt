package app.hooks

import app.storage.FileDeleteCommand
import app.storage.PersistentEventStorage
import java.io.File
import java.io.FileNotFoundException

/**
 * Determines which persistent storage file should currently be used for uploads and stores the
 * resolved URI on the uploader for later reference.
 */
internal class ResolveStorageUri(private val uploader: UploaderBase<*>) {
    suspend operator fun invoke() {
        try {
            val storage = uploader.storage as PersistentEventStorage
            // A null here means no current file is recorded, which leads to the empty result
            // below.
            val currentUri = storage.readString("persistent-storage-current-file-uri")
            // listFiles returns null when the directory is missing or unreadable; that is treated
            // as empty.
            val list = storage.storageDirectory.listFiles()?.map { it.name } ?: emptyList()
            // files other than the current one
            val otherFiles = list.filter { it != currentUri }
            // Finished files take priority over the file still being written.
            uploader.currentUri = if (otherFiles.isNotEmpty()) {
                // there are files that can be uploaded
                otherFiles.first()
            } else if (currentUri != null) {
                // no other files - rotate the current file if it still exists
                val currentFileLength = if (File(storage.storageDirectory, currentUri).exists()) {
                    // An existing empty file still counts, since zero passes the check below.
                    File(storage.storageDirectory, currentUri).length()
                } else {
                    // A missing current file is logged and yields -1, so no rotation happens.
                    storage.logger.errorLazy(FileDeleteCommand(currentUri))
                    -1
                }
                if (currentFileLength >= 0) {
                    // Rotation starts a fresh file so the current one can be uploaded without
                    // further writes.
                    storage.rotateFile()
                    currentUri
                } else {
                    ""
                }
            } else {
                ""
            }
        } catch (e: FileNotFoundException) {
            // Logged only when the exception has a message; currentUri keeps its earlier value.
            e.message?.let { uploader.logger.errorLazy(StorageFileNotFoundMessage(it)) }
        }
    }
}
