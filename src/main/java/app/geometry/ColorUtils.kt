/*
 * Formats a packed color int as an uppercase "#RRGGBB" hex string.
 */
package app.geometry

object ColorUtils {
    @JvmStatic
    fun toHexString(color: Int): String {
        // Masking drops the top byte, so 0x80FF0000 gives "#FF0000".
        return String.format("#%06X", 0xFFFFFF and color)
    }
}
