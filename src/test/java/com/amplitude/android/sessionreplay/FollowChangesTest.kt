/*
 * Checks that, once the first snapshot is stored, each change to the shown views gives at most one
 * stored event, and that this event is a mutation naming the right nodes. afterStep runs a change,
 * lets the replay settle and returns the data of the single new event, or null when none was
 * stored. Node ids are compared with System.identityHashCode of the views, which the assertions
 * take to be the ids the events carry. The steps cover a layout with no change, a text change, an
 * addition, a removal and a redrawn background.
 */
package com.amplitude.android.sessionreplay

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode lets Robolectric draw real pixels, so the panel's background can render as
 * an image.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FollowChangesTest {
    @Test
    fun changesAdditionsAndRemovalsBecomeMutations() {
        val replay = newReplay()
        lateinit var layout: LinearLayout
        lateinit var label: TextView
        lateinit var doomed: TextView
        lateinit var panel: FrameLayout
        val activity = replay.showActivity { context ->
            LinearLayout(context).apply {
                layout = this
                orientation = LinearLayout.VERTICAL
                label = TextView(context).apply { text = "one" }
                doomed = TextView(context).apply { text = "two" }
                addView(label, 300, 60)
                addView(doomed, 300, 60)
                // Robolectric draws no frame, so the background gets the bounds a draw would give it.
                panel = FrameLayout(context).apply { background = GradientDrawable().apply { setColor(Color.RED); setBounds(0, 0, 300, 60) } }
                addView(panel, 300, 60)
            }
        }
        fun id(view: Any) = System.identityHashCode(view)
        fun afterStep(step: () -> Unit): JSONObject? {
            val before = replay.storedEvents().size
            step()
            replay.settle()
            val events = replay.storedEvents()
            // More than one new event for a step fails the test.
            assertEquals(true, events.size <= before + 1)
            return events.drop(before).singleOrNull()?.getJSONObject("data")
        }
        // For "node" it reads the id inside each addition's node; for any other key it reads that
        // field directly.
        fun JSONArray.ids(key: String) = (0 until length()).map { getJSONObject(it).let { o -> if (key == "node") o.getJSONObject("node").getInt("id") else o.getInt(key) } }

        // A layout pass that changes nothing gives no event, since the diff comes out empty.
        assertEquals(null, afterStep { activity.window.decorView.requestLayout() })

        val changed = afterStep { label.text = "three" }!!
        // Source 0 is the mutation source.
        assertEquals(0, changed.getInt("source"))
        assertEquals(listOf(id(label)), changed.getJSONArray("attributes").ids("id"))

        val added = TextView(activity).apply { text = "new" }
        val addition = afterStep { layout.addView(added, 300, 60) }!!.getJSONArray("adds")
        // The view, then the style element with the rule of its image.
        assertEquals(id(added), addition.ids("node").first())
        assertEquals("style", addition.getJSONObject(1).getJSONObject("node").getString("tagName"))
        // The added view's parentId is the layout that received it.
        assertEquals(id(layout), addition.getJSONObject(0).getInt("parentId"))

        val removal = afterStep { layout.removeView(doomed) }!!.getJSONArray("removes")
        // Only the removed view is listed in removes.
        assertEquals(listOf(id(doomed)), removal.ids("id"))

        // A container that redraws at the same size gets a new image; here a layout pass stands in
        // for the frame that the invalidation would bring.
        val redrawn = afterStep { (panel.background as GradientDrawable).setColor(Color.BLUE); panel.requestLayout() }!!
        // Only the panel shows up in the attributes, with its new image.
        assertEquals(listOf(id(panel)), redrawn.getJSONArray("attributes").ids("id"))
    }
}
