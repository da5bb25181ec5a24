/*
 * Checks uploads. A flush sends each stored file once, as a batch that carries its sequence number
 * and the replay's session, device and key, and deletes the file after a successful post. After a
 * 503 answer or a refused connection, the files and their events stay. The first test compares
 * IngestionServer's received batches with what storage held. The second uses a bare server that
 * fails every request, then stops it.
 */
package com.amplitude.android.sessionreplay

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.IngestionServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    @Test
    fun flushPostsEachStoredFileOnceAndDeletesIt() = IngestionServer().use { server ->
        val replay = newReplay(serverUrl = server.url)
        replay.showActivity { TextView(it).apply { text = "hi" } }
        val stored = replay.storage.storageDirectory.list()!!.toList()
        val events = replay.storedEvents().map { it.getInt("type") }

        replay.flush()
        waitFor { replay.storage.storageDirectory.list()!!.isEmpty() }

        // One batch per file, in file order, each carrying the number after the dash in its file
        // name.
        assertEquals(stored.map { it.substringAfter('-').toInt() }, server.received.map { it.seqNumber })
        assertTrue(server.received.all { it.sessionId == 1234L && it.deviceId == "device-1" && it.apiKey == "api-key" })
        // Together the batches hold the same events, in the same order, as the files did.
        assertEquals(events, server.received.flatMap { batch -> batch.events.map { it.get("type").asInt } })
    }

    @Test
    fun filesStayWhenTheServerFailsOrCannotBeReached() {
        // Answers every request with an error status and no body.
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
            start()
        }
        val logger = ListLogger()
        val replay = newReplay(serverUrl = "http://127.0.0.1:${failing.address.port}/", logger = logger)
        replay.showActivity { TextView(it).apply { text = "hi" } }
        val stored = replay.storedEvents().size

        replay.flush()
        // The log is the only sign that the upload failed, so the test waits on it.
        waitFor { logger.messages.any { it.startsWith("Error uploading events") } }
        assertTrue(logger.messages.any { "failed with status 503" in it })
        assertEquals(stored, replay.storedEvents().size)

        // With the server stopped, the next flush cannot connect and must also keep every file.
        failing.stop(0)
        replay.flush()
        waitFor { logger.messages.any { it.startsWith("Connection Error: java.net.ConnectException") } }
        // The refused connection also counts as an upload error, making two in all.
        waitFor { logger.messages.count { it.startsWith("Error uploading events") } == 2 }
        assertEquals(stored, replay.storedEvents().size)
    }
}
