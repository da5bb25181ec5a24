package app.lazy

/**
 * An image together with the class name whose CSS rule shows it.
 */
class ImageAsset(
    val data: EncodedImage,
    val classes: String,
)
