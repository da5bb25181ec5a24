package com.amplitude.android.sessionreplay

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TouchTest {
    @Test
    fun gestureIsStoredAsMovesAndTouchStartAndEnd() {
        val replay = newReplay()
        val activity = replay.showActivity { FrameLayout(it) }
        val down = SystemClock.uptimeMillis()
        listOf(
            MotionEvent.ACTION_DOWN to 10f,
            MotionEvent.ACTION_MOVE to 20f,
            MotionEvent.ACTION_MOVE to 30f,
            MotionEvent.ACTION_UP to 40f,
        ).forEachIndexed { index, (action, x) ->
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down + index * 16L, action, x, 50f, 0))
        }
        replay.settle()

        val touches = replay.storedEvents().map { it.getJSONObject("data") }.filter { it.optInt("source", -1) in listOf(2, 6) }
        assertEquals(listOf(2, 6, 2), touches.map { it.getInt("source") })
        assertEquals(listOf(7, 9), listOf(touches[0], touches[2]).map { it.getInt("type") })
        assertEquals(listOf(10, 40), listOf(touches[0], touches[2]).map { it.getInt("x") })
        assertEquals(2, touches[2].getInt("pointerType"))
        val positions = touches[1].getJSONArray("positions")
        assertEquals(listOf(20 to 16L, 30 to 32L), (0 until positions.length()).map { positions.getJSONObject(it).let { p -> p.getInt("x") to p.getLong("timeOffset") } })
    }
}
