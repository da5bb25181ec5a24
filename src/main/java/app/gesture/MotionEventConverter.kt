/*
 * Turns Android touch events into TouchEventRecord values for replay. Only down, up and cancel
 * actions are converted, using the raw screen coordinates of the first pointer; every other action
 * yields null. The getRaw*Compat helpers use the pointer-indexed raw accessor on API 29 and later,
 * and the plain raw accessors below that.
 */
package app.gesture

import android.os.Build
import android.view.MotionEvent
import app.events.ElementNode
import app.events.MouseInteractionData
import app.events.PointerIdGenerator
import app.events.ReplayEventFactory
import app.events.TouchActions
import app.events.TouchEventRecord

internal object MotionEventConverter {
    fun toPointerEvent(
        motionEvent: MotionEvent,
        timestamp: Long,
        uptimeMillis: Long
    ): TouchEventRecord? {
        // actionMasked removes the pointer index bits, so secondary-pointer down/up and move
        // events fall into else and produce no record.
        val type = when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> TouchActions.down.code()
            MotionEvent.ACTION_UP -> TouchActions.up.code()
            MotionEvent.ACTION_CANCEL -> TouchActions.cancel.code()
            else -> return null
        }

        if (motionEvent.pointerCount < 1) return null
        // toInt truncates toward zero, so a raw x of 12.9 is stored as 12; seqId takes the
        // caller's uptimeMillis, not the timestamp.
        val mouseInteractionData = MouseInteractionData(
            id = ElementNode.lastId,
            type = type,
            x = getRawXCompat(motionEvent).toInt(),
            y = getRawYCompat(motionEvent).toInt(),
            pointerType = ReplayEventFactory.touch.code(),
            pointerId = PointerIdGenerator.primary.code()
        )
        return TouchEventRecord(
            mouseInteractionData = mouseInteractionData,
            timestamp = timestamp,
            seqId = uptimeMillis
        )
    }

    fun getRawXCompat(motionEvent: MotionEvent): Float =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // getRawX(pointerIndex) needs API 29; use the first pointer
            motionEvent.getRawX(0)
        } else {
            motionEvent.rawX
        }

    fun getRawYCompat(motionEvent: MotionEvent): Float =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // getRawY(pointerIndex) needs API 29; use the first pointer
            motionEvent.getRawY(0)
        } else {
            motionEvent.rawY
        }
}
