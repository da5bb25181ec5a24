package app.hooks

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

/**
 * Reads the response body from an [HttpURLConnection]. If the standard input stream is unavailable
 * the error stream is used instead. Returns an error text when reading fails with an I/O error.
 *
 * @receiver connection HTTP connection after the request has been sent
 */
internal fun HttpURLConnection.readBody(): String {
    var stream: InputStream? = null
    return try {
        // inputStream throws IOException for error status codes; the error stream then carries the
        // server's body.
        stream = try {
            this.inputStream
        } catch (e: IOException) {
            this.errorStream
        }
        // errorStream is null when the connection failed or the error status has no body; the
        // body is then empty.
        stream?.bufferedReader()?.use {
            it.readText()
        } ?: ""
    } catch (e: IOException) {
        "Error: Unable to read response body"
    } finally {
        // The stream was already closed by use; closing again is harmless.
        stream?.close()
    }
}
