/*
 * Checks two SessionReplay limits. The first is a daily upload byte budget: its tally is kept in
 * storage under a dated entry, and it holds further uploads back until a network callback reports
 * a network available. The second is a storage byte limit that deletes older session files but
 * keeps the current session's. The first test runs against IngestionServer and waits on its
 * received list and the logger. The second test writes files by hand and calls
 * StorageLimitEnforcer directly.
 */
package com.amplitude.android.sessionreplay

import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import app.events.MetaEvent
import app.hooks.DailyUsage
import app.replay.StorageLimitEnforcer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import stubs.IngestionServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LimitsTest {
    @Test
    fun dailyLimitHoldsUploadsUntilAnUnmeteredNetwork() = IngestionServer().use { server ->
        val logger = ListLogger()
        // A budget of one byte still lets the first upload through (the tally below ends above 1),
        // and every later upload is over it.
        val replay = newReplay(serverUrl = server.url, logger = logger, dailyLimit = 1)
        replay.showActivity { TextView(it).apply { text = "first" } }
        replay.flush()
        waitFor { replay.storage.storageDirectory.list()!!.isEmpty() }
        // The tally is kept for today, and only for today.
        val sent = replay.bandwidthThrottler.sentToday
        assertTrue(sent > 1)
        // A new DailyUsage over the same storage reports the same tally, so the count is persisted
        // and not held only by the throttler.
        assertEquals(sent, DailyUsage(1, replay.storage, replay.sessionReplayLogger).sentToday)
        replay.storage.writeString("upload-history", "2000-01-01|500")
        // An entry dated another day counts as nothing today.
        assertEquals(0, DailyUsage(1, replay.storage, replay.sessionReplayLogger).sentToday)

        replay.storeEventsForSession(listOf(MetaEvent(1, 1, 0, "next", 9)), replay.sessionId)
        replay.flush()
        waitFor { logger.messages.contains("Upload throttled") }
        // The throttled batch is held back, so only the first batch reached the server.
        assertEquals(1, server.received.size)

        val connectivity = replay.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Calling onAvailable on every registered callback releases the held upload.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        waitFor { server.received.size == 2 }
        // The second batch holds only the meta event stored above, which is type 4.
        assertEquals(listOf(4), server.received[1].events.map { it.get("type").asInt })
    }

    @Test
    fun storageLimitDeletesTheOldestSessionsButNeverTheLast() {
        val replay = newReplay(sessionId = 11, storageLimit = 250)
        val directory = replay.storage.storageDirectory
        // Sessions 9 and 10 hold 100 bytes each and current session 11 holds 300, so 500 bytes
        // against a limit of 250, and session 11 alone is over it.
        mapOf("9-1" to 100, "10-1" to 100, "11-1" to 300).forEach { (name, size) -> File(directory, name).writeText("x".repeat(size)) }

        StorageLimitEnforcer(replay).enforce()

        // Both older files go, and the current session's file stays although it alone exceeds the
        // limit.
        assertEquals(listOf("11-1"), directory.list()!!.toList())
    }
}
