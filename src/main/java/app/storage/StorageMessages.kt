/*
 * Builders for the storage log messages: each keeps the value it reports and formats its text only
 * when invoked, so nothing is built unless a logger calls it.
 */
package app.storage

import java.io.File

/**
 * The size is reported as given, in bytes.
 */
internal class ChunkAddedMessage(private val size: Long) : () -> String {
    override fun invoke(): String = "Adding chunk of $size bytes to storage"
}

internal class WriteSuccessMessage(private val file: File) : () -> String {
    override fun invoke(): String = "Wrote events to ${file.name}"
}

internal class WriteErrorMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String = "Error writing content to file: $error"
}

internal class WriteFailureMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String = "Failed to store events: $error"
}

internal class FileMissingMessage(private val fileUri: String) : () -> String {
    override fun invoke(): String = "Can't read events, file not found: $fileUri"
}

internal class DeleteMissingMessage(private val fileUri: String) : () -> String {
    override fun invoke(): String = "Can't delete file, file not found: $fileUri"
}

/**
 * Its text reports a file that does not exist, like DeleteMissingMessage and FileMissingMessage,
 * but with its own wording.
 */
internal class FileDeleteCommand(private val fileUri: String) : () -> String {
    override fun invoke(): String = "Storage file does not exist: $fileUri"
}
