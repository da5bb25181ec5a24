/*
 * Turns touch input into replay events. Move positions are buffered in replay.replayState during a
 * gesture, and each down, up or cancel hands the buffered moves plus a copy of that event to
 * replay.backgroundProcessor. There, storeTouchEvents builds an optional MouseMoveEvent and a
 * pointer event, numbers them from replay.snapshotSequence, and stores them for the session.
 */
package app.replay

import android.os.SystemClock
import android.view.MotionEvent
import app.events.ElementNode
import app.events.MouseMoveData
import app.events.MouseMoveEvent
import app.events.MousePosition
import app.events.ReplayEventFactory
import app.events.SessionEvent
import app.gesture.MotionEventConverter
import com.amplitude.android.sessionreplay.SessionReplay
import curtains.OnTouchEventListener

/**
 * A touch event listener that records any scroll, drag or click-based actions.
 */
internal class TouchEventListener(private val replay: SessionReplay) : OnTouchEventListener {

    override fun onTouchEvent(motionEvent: MotionEvent) {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Shifts the event onto the replay clock: uptime 5000 and eventTime 4980 mean the
                // event is 20 ms old, so replay.time 1000000 gives capturedTime 999980.
                val elapsedMilliseconds = SystemClock.uptimeMillis() - motionEvent.eventTime
                val capturedTime = replay.time - elapsedMilliseconds

                // The state is read and reset on the touch thread, so the next gesture's moves
                // never join this batch.
                val storedMoves = replay.replayState.touchMoves
                val storedStart = replay.replayState.touchStartTime
                // These locals will be used in the job further down
                replay.replayState.touchMoves = ArrayList()
                replay.replayState.touchStartTime = null

                // The framework reuses motionEvent once dispatch returns, so the job gets a copy.
                val eventCopy = MotionEvent.obtain(motionEvent)
                replay.backgroundProcessor.submit {
                    storeTouchEvents(storedMoves, storedStart, replay, eventCopy, capturedTime)
                    eventCopy.recycle()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Only the first move sets the start time, derived from downTime so it marks when
                // the gesture began.
                if (replay.replayState.touchStartTime == null) {
                    val elapsedMilliseconds = SystemClock.uptimeMillis() - motionEvent.downTime
                    replay.replayState.touchStartTime = replay.time - elapsedMilliseconds
                }
                // Each point keeps raw screen coordinates, ElementNode.lastId and its offset in ms
                // from the down event.
                val currentTouchPoint = if (motionEvent.pointerCount < 1) null else {
                    MousePosition(
                        MotionEventConverter.getRawXCompat(motionEvent).toInt(),
                        MotionEventConverter.getRawYCompat(motionEvent).toInt(),
                        ElementNode.lastId,
                        motionEvent.eventTime - motionEvent.downTime,
                    )
                }
                currentTouchPoint?.let {
                    replay.replayState.touchMoves.add(currentTouchPoint)
                }
            }
        }
    }

    companion object {
        private fun storeTouchEvents(
            touchMoves: ArrayList<MousePosition>,
            touchStartTime: Long?,
            replay: SessionReplay,
            event: MotionEvent,
            capturedTime: Long,
        ) {
            val newEvents = mutableListOf<SessionEvent>()

            // A move event needs both points and a start time, so a tap with no moves yields only
            // the pointer event.
            if (touchMoves.isNotEmpty() && touchStartTime != null) {
                val moveSequence = replay.snapshotSequence.incrementAndGet()
                val moves = MouseMoveData(ReplayEventFactory.touchMoveSource(), touchMoves)
                val moveIncremental = MouseMoveEvent(moves, touchStartTime, moveSequence)
                newEvents.add(moveIncremental)
            }
            // The move event takes the lower sequence number and so precedes the pointer event.
            // This number is consumed even when the converter returns null.
            val pointerSequence = replay.snapshotSequence.incrementAndGet()
            MotionEventConverter.toPointerEvent(event, capturedTime, pointerSequence)?.let {
                newEvents.add(it)
            }
            // replay.sessionId is read when the job runs on the background thread.
            if (newEvents.isNotEmpty()) {
                replay.storeEventsForSession(newEvents, replay.sessionId)
            }
        }
    }
}
