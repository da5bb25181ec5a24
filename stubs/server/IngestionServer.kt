// Stand-in for the ingestion server, which can't be had here: a small HTTP server on 127.0.0.1
// that checks and keeps the batches that HttpUploader posts, for tests and the example to read.
package stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class IngestionServer : AutoCloseable {
    /** One accepted batch. */
    class Batch(
        val apiKey: String,
        val deviceId: String,
        val sessionId: Long,
        val seqNumber: Int,
        val clientHeaders: Map<String, String>,
        val events: List<JsonObject>,
    )

    val received = CopyOnWriteArrayList<Batch>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/sessions/v2/track"

    init {
        server.createContext("/sessions/v2/track") { exchange -> exchange.use { answer(it, handle(it)) } }
        server.start()
    }

    private fun handle(exchange: HttpExchange): Pair<Int, String> {
        if (exchange.requestMethod != "POST") return 405 to "POST only"
        val authorization = exchange.requestHeaders.getFirst("Authorization") ?: ""
        val apiKey = authorization.removePrefix("Bearer ").trim()
        if (!authorization.startsWith("Bearer ") || apiKey.isEmpty()) return 401 to "missing bearer key"
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val deviceId = query["device_id"]?.takeIf { it.isNotEmpty() }
        val sessionId = query["session_id"]?.toLongOrNull()
        val seqNumber = query["seq_number"]?.toIntOrNull()
        if (deviceId == null || sessionId == null || seqNumber == null) return 400 to "missing device_id, session_id or seq_number"
        val events = try {
            val body = JsonParser.parseString(exchange.requestBody.reader(Charsets.UTF_8).readText()).asJsonObject
            require(body.get("version")?.asInt == 2) { "version must be 2" }
            // Each event is an rrweb event, sent as a JSON string or as an object.
            body.getAsJsonArray("events").map { event: JsonElement ->
                val parsed = if (event.isJsonPrimitive) JsonParser.parseString(event.asString) else event
                parsed.asJsonObject.also { require(it.has("type")) { "event without type" } }
            }
        } catch (e: Exception) {
            return 400 to "bad body: ${e.message}"
        }
        val clientHeaders = exchange.requestHeaders.filterKeys { it.startsWith("X-client-", ignoreCase = true) }
            .mapValues { it.value.first() }
        received.add(Batch(apiKey, deviceId, sessionId, seqNumber, clientHeaders, events))
        return 200 to "{\"code\":200}"
    }

    private fun answer(exchange: HttpExchange, response: Pair<Int, String>) {
        val bytes = response.second.toByteArray(Charsets.UTF_8)
        exchange.sendResponseHeaders(response.first, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() {
        server.stop(0)
    }
}
