/*
 * Checks the settings that decide whether anything is stored: opting out, a sample rate of zero,
 * and low-memory levels passed to onTrimMemory. A low-memory level stops recording until a milder
 * level resumes it with a fresh meta event and full snapshot. Each low-memory step resizes or
 * relays out a label, then settles the main looper and the background processor before counting
 * stored events.
 */
package com.amplitude.android.sessionreplay

import android.content.ComponentCallbacks2
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SessionControlsTest {
    @Test
    fun optOutSampleRateAndLowMemoryDecideWhatIsStored() {
        val app = RuntimeEnvironment.getApplication()
        // A leftover file goes in first; the opted-out replay ends with an empty directory, so it
        // removes that file too.
        File(app.getDir("amplitude-session-replay", Context.MODE_PRIVATE), "0-1").writeText("left over")
        val optedOut = newReplay(sessionId = 1, optOut = true)
        optedOut.showActivity { TextView(it) }
        assertEquals(0, optedOut.storage.storageDirectory.list()!!.size)

        // With a sample rate of zero nothing is stored either; the directory checked is the same
        // app directory the file above was written to.
        newReplay(sessionId = 2, sampleRate = 0.0).showActivity { TextView(it) }
        assertEquals(0, optedOut.storage.storageDirectory.list()!!.size)

        val logger = ListLogger()
        val replay = newReplay(sessionId = 3, sampleRate = 1.0, logger = logger)
        lateinit var label: TextView
        // The label is kept so its size can be changed later to trigger a new recording.
        replay.showActivity { FrameLayout(it).apply { addView(TextView(it).apply { text = "shown"; label = this }, 300, 60) } }
        val shown = replay.storedEvents().size
        assertTrue(shown >= 2)

        // Going to the background is no low memory: a change is still stored.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        label.layoutParams = FrameLayout.LayoutParams(250, 60)
        replay.settle()
        // The resize after a UI-hidden trim is stored as exactly one type-3 event.
        assertEquals(listOf(3), replay.storedEvents().drop(shown).map { it.getInt("type") })
        val recorded = replay.storedEvents().size

        // RUNNING_LOW counts as low memory, so the next resize stores nothing.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        label.layoutParams = FrameLayout.LayoutParams(200, 60)
        replay.settle()
        assertEquals(recorded, replay.storedEvents().size)

        // RUNNING_MODERATE ends the low-memory state, and the next layout stores a meta event and
        // a full snapshot again.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE)
        label.requestLayout()
        replay.settle()
        assertEquals(listOf(4, 2), replay.storedEvents().drop(recorded).map { it.getInt("type") })
        assertTrue(logger.messages.contains("No longer in low memory state, resuming session replay"))
    }
}
