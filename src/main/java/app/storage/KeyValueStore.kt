package app.storage

/**
 * Key-value settings and the event files of a session replay.
 */
internal interface KeyValueStore {
    fun readString(key: String): String?

    fun getUploadHistory(): String?

    fun writeString(key: String, value: String)

    fun appendEvent(item: Any)

    /**
     * uploadFiles treats null and empty alike and skips the file for that pass.
     */
    fun readEvents(fileUri: String): MutableList<String>?

    fun deleteFile(fileUri: String): Boolean

    fun rotateFile(): String

    fun clear()
}
