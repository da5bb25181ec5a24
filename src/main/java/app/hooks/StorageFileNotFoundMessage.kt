package app.hooks

/**
 * Builds a lazily-evaluated diagnostics message for when an event storage file cannot be
 * found.
 *
 * @property path file path that was expected to exist
 */
internal class StorageFileNotFoundMessage(private val path: String) : () -> String {
    /**
     * The path is embedded verbatim in the log text.
     */
    override fun invoke(): String = "Event storage file not found: $path"
}
