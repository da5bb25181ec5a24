package app.lazy

/**
 * Image encodings, with the MIME type their data URLs carry.
 */
enum class ImageFormat(val mimeType: String) {
    /**
     * mimeType goes into data URLs, so it must match what the encoder produces.
     */
    WEBP("image/webp"),
}
