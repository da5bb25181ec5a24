/*
 * Checks how a touch gesture is stored: a down, two moves and an up become a start event, one
 * event with both move positions and their time offsets, and an end event. Timestamps come from
 * the gesture's own event times, not from delivery. The event data must also be taken at dispatch.
 * The test therefore holds the background processor behind a latch while it dispatches, then
 * rewrites every MotionEvent before releasing it.
 */
package com.amplitude.android.sessionreplay

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class TouchTest {
    @Test
    fun gestureIsStoredAsMovesAndTouchStartAndEnd() {
        val replay = newReplay()
        val activity = replay.showActivity { FrameLayout(it) }
        val down = SystemClock.uptimeMillis()
        val gesture = listOf(
            MotionEvent.ACTION_DOWN to 10f,
            MotionEvent.ACTION_MOVE to 20f,
            MotionEvent.ACTION_MOVE to 30f,
            MotionEvent.ACTION_UP to 40f,
        ).mapIndexed { index, (action, x) -> MotionEvent.obtain(down, down + index * 16L, action, x, 50f, 0) }
        // Delivered a second late, while the background processor is busy; the framework then
        // reuses each event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val gate = CountDownLatch(1)
        // Blocks the background processor until the latch opens, so work queued by touch handling
        // runs only after the events are changed below.
        replay.backgroundProcessor.submit { gate.await() }
        // Taken a second of looper time after the gesture's times, so every stored touch must be
        // timestamped before it.
        val delivered = replay.time
        gesture.forEach { activity.window.decorView.dispatchTouchEvent(it) }
        // Rewrites the events after dispatch; the stored data must still show the original
        // actions.
        gesture.forEach { it.action = MotionEvent.ACTION_MOVE }
        gate.countDown()
        replay.settle()

        val touchEvents = replay.storedEvents().filter { it.getJSONObject("data").optInt("source", -1) in listOf(2, 6) }
        assertTrue(touchEvents.all { it.getLong("timestamp") < delivered })
        val touches = touchEvents.map { it.getJSONObject("data") }
        // Source 2 for the start and end, 6 for the grouped moves.
        assertEquals(listOf(2, 6, 2), touches.map { it.getInt("source") })
        // Type 7 marks the start and 9 the end.
        assertEquals(listOf(7, 9), listOf(touches[0], touches[2]).map { it.getInt("type") })
        assertEquals(listOf(10, 40), listOf(touches[0], touches[2]).map { it.getInt("x") })
        assertEquals(2, touches[2].getInt("pointerType"))
        val positions = touches[1].getJSONArray("positions")
        // Offsets count from the down event: the moves came 16 and 32 ms after it.
        assertEquals(listOf(20 to 16L, 30 to 32L), (0 until positions.length()).map { positions.getJSONObject(it).let { p -> p.getInt("x") to p.getLong("timeOffset") } })
    }
}
