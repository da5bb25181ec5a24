package app.replay.render

/**
 * Counts bytes, not chars: "é" is 1 char but 2 bytes.
 */
object PayloadSize {
    /**
     * Size of the text as written to a storage file, in UTF-8 bytes.
     */
    fun sizeOf(text: String): Long = text.toByteArray(Charsets.UTF_8).size.toLong()
}
