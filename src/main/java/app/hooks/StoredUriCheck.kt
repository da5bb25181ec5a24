package app.hooks

import app.storage.PersistentEventStorage

/** Runs [PersistentEventStorage.deleteFile] for a given storage URI on the uploader's storage. */
internal class StoredUriCheck(private val uploader: UploaderBase<*>, private val uri: String) {
    /**
     * Throws ClassCastException if the uploader's storage is not persistent.
     */
    suspend operator fun invoke(): Boolean = (uploader.storage as PersistentEventStorage).deleteFile(uri)
}
