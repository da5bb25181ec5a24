/*
 * Hashes the image data string with SHA-256 and returns it in an EncodedImage, together with the
 * lowercase hex digest, the given identifier and the WEBP format.
 */
package app.lazy

import java.security.MessageDigest

object ImageEncoder {
    fun encodeImage(imageData: String, identifier: String?): EncodedImage {
        val format = ImageFormat.WEBP
        val hash = (LazyHolder.sha256Digest.value as MessageDigest).digest(imageData.toByteArray())
        val hexDigits = "0123456789abcdef"
        val builder = StringBuilder(hash.size * 2)
        for (b in hash) {
            // Masking after the shift drops the sign extension of negative bytes, so byte 0xAB
            // gives 'a' and then 'b'.
            builder.append(hexDigits[b.toInt() shr 4 and 0xf])
            builder.append(hexDigits[b.toInt() and 0xf])
        }
        val digest = builder.toString()
        return EncodedImage(
            digest = digest,
            data = imageData,
            identifier = identifier,
            format = format
        )
    }
}
