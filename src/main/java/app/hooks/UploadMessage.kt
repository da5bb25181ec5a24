package app.hooks

/**
 * A signal for the uploader's channels.
 */
class UploadMessage(
    val action: UploadAction,
    val data: Any?,
)
