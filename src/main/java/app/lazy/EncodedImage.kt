package app.lazy

/**
 * Base64 image data with the hex SHA-256 digest of that data and the image kind it was made for.
 */
class EncodedImage(
    val digest: String,
    val data: String,
    val identifier: String?,
    val format: ImageFormat,
)
