package com.amplitude.android.sessionreplay

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.IngestionServer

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

        assertEquals(stored.map { it.substringAfter('-').toInt() }, server.received.map { it.seqNumber })
        assertTrue(server.received.all { it.sessionId == 1234L && it.deviceId == "device-1" && it.apiKey == "api-key" })
        assertEquals(events, server.received.flatMap { batch -> batch.events.map { it.get("type").asInt } })
    }

    @Test
    fun filesStayWhenTheServerCannotBeReached() {
        val closedUrl = IngestionServer().use { it.url }
        val logger = ListLogger()
        val replay = newReplay(serverUrl = closedUrl, logger = logger)
        replay.showActivity { TextView(it).apply { text = "hi" } }
        val stored = replay.storedEvents().size

        replay.flush()
        waitFor { logger.messages.any { it.startsWith("Error uploading events") } }

        assertEquals(stored, replay.storedEvents().size)
    }
}
