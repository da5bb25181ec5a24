/*
 * Checks that each capture logs timing lines, one naming the captured view class and one with the
 * average duration, when the logger is at debug, and none at info. ListLogger keeps every message
 * whatever its mode. So the missing lines at info show that the replay reads logMode itself before
 * logging.
 */
package com.amplitude.android.sessionreplay

import android.widget.TextView
import com.amplitude.common.Logger
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SnapshotProfilerTest {
    @Test
    fun eachCaptureLogsItsDurationsAtDebugOnly() {
        val debug = ListLogger()
        newReplay(logger = debug).showActivity { TextView(it).apply { text = "timed" } }
        assertTrue(debug.messages.any { it.startsWith("===== ${TextView::class.java.name} - ") })
        assertTrue(debug.messages.any { it.startsWith("===== Average snapshot duration: ") })

        val info = ListLogger().apply { logMode = Logger.LogMode.INFO }
        newReplay(logger = info).showActivity { TextView(it).apply { text = "timed" } }
        assertFalse(info.messages.any { it.startsWith("=====") })
    }
}
