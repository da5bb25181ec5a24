/*
 * Packs a SessionEvent for transport: Gson JSON with an added "v" field, UTF-8 encoded, deflated,
 * then returned as a Gson-quoted string.
 */
package app.replay

import app.events.SessionEvent
import com.google.gson.Gson
import org.json.JSONObject
import java.util.zip.Deflater

class EventCompressor {
    val gson = Gson()

    fun pack(event: SessionEvent): String {
        val json = gson.toJson(event)
        val finalObject = JSONObject(json)
        finalObject.put("v", "v1")
        val packed = finalObject.toString().toByteArray(Charsets.UTF_8)
        val packedOutput = ByteArray(packed.size * 4)

        val compressor = Deflater()
        compressor.setInput(packed)
        compressor.finish()

        val compressedSize = compressor.deflate(packedOutput)
        compressor.end()
        val truncatedOutput = packedOutput.copyOfRange(0, compressedSize)

        // ISO-8859-1 maps each byte to one char from 0 to 255, so a 50-byte compressed output
        // becomes a 50-char string before quoting.
        return gson.toJson(truncatedOutput.toString(Charsets.ISO_8859_1))
    }
}
