package app.hooks

import android.util.Base64
import app.media.LoggerWrapper
import com.google.gson.Gson
import java.io.BufferedOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

/**
 * Helper to send event payloads to the ingestion endpoint using [HttpURLConnection].
 *
 * @property logger diagnostics logger used to surface failures
 */
internal class HttpUploader(private val logger: LoggerWrapper) {
    /**
     * Sends the supplied [events] to the server and returns the response.
     *
     * @param serverUrl full ingestion URL
     * @param apiKey bearer token for the Authorization header
     * @param deviceId device identifier used as a query parameter
     * @param sessionId session identifier used as a query parameter
     * @param seqNumber sequence number for ordering uploads
     * @param events events to send
     * @param diagnosticsStr diagnostics payload string for the X-Client-Diagnostics header
     * @param packageName package/bundle identifier of the host app
     * @param library library identifier reported to the backend
     * @param sampleRate sampling rate to include in the headers
     * @return HTTP response containing status code, body and sent length
     */
    fun post(
        serverUrl: String,
        apiKey: String,
        deviceId: String,
        sessionId: Long,
        seqNumber: Int,
        events: ArrayList<*>,
        diagnosticsStr: String,
        packageName: String,
        library: String,
        sampleRate: Number,
    ): HttpResponse {
        // Values are inserted without URL encoding, so they must already be query-safe.
        val queryParams = mutableMapOf(
            "device_id" to deviceId,
            "session_id" to sessionId.toString(),
            "seq_number" to seqNumber.toString(),
            "mobile_translation" to "false",
        )
        // The events list is wrapped with a version field of 2 in one JSON object.
        val requestBody = gson.toJson(mapOf("version" to 2, "events" to events))
        // Header values are applied in insertion order; a later put of the same key would
        // overwrite.
        val headers = mutableMapOf(
            "Content-Type" to "application/json",
            "Accept" to "*/*",
            "Authorization" to "Bearer $apiKey",
            "X-Client-Version" to "2",
            "X-Client-Bundle-Id" to packageName,
            "X-Client-Sample-Rate" to "$sampleRate",
            "X-Client-Library" to library,
            "X-Client-Platform" to "Android",
            "X-Client-Diagnostics" to String(
                Base64.encode(diagnosticsStr.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP),
                Charsets.UTF_8,
            ),
        )
        // Builds "&a=1&b=2" then turns the first ampersand into "?", giving "?a=1&b=2"; serverUrl
        // must not already carry a query.
        val queryList = queryParams.entries.fold("") { acc, next -> "$acc&${next.key}=${next.value}" }
            .replaceFirst("&", "?")
        val url = URL("$serverUrl$queryList")
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        headers.forEach {
            connection.setRequestProperty(it.key, it.value)
        }
        connection.doOutput = true
        connection.doInput = true
        // connect timeout and socket timeout
        connection.connectTimeout = 15 * 1000
        // 3 * 60 * 1000 + 21 * 1000 = 201000 ms, a little over three minutes, to wait for response
        // data.
        connection.readTimeout = 3 * 60 * 1000 + 21 * 1000

        // Stays at status -1 and length 0 when sending fails, so callers can tell no response
        // arrived.
        val response = HttpResponse(statusCode = -1, sentLength = 0, body = null)
        try {
            val outputStream = BufferedOutputStream(connection.outputStream)
            val bytes = requestBody.toByteArray(Charsets.UTF_8)
            outputStream.write(bytes, 0, bytes.size)
            // Closing flushes the buffer; without it the body may not be sent in full.
            outputStream.close()

            response.sentLength = bytes.size
            // The body is read before the status code; readBody falls back to the error stream for
            // error statuses.
            response.body = connection.readBody()
            response.statusCode = connection.responseCode
        } catch (t: Throwable) {
            // Any failure, including runtime errors, is only logged; the partly filled response is
            // still returned.
            logger.errorLazy(ConnectionErrorMessage(t))
        } finally {
            // Runs on success and failure so the connection is always released.
            connection.disconnect()
        }
        return response
    }

    companion object {
        private val gson = Gson()
    }
}
