package app.hooks

import app.storage.PersistentEventStorage

/** Runs [PersistentEventStorage.deleteFile] for a given storage URI on the uploader's storage. */
internal class StoredUriCheck(private val uploader: UploaderBase<*>, private val uri: String) {
    suspend operator fun invoke(): Boolean = uploader.storage.deleteFile(uri)
}
