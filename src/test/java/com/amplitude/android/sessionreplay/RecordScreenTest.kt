/*
 * Checks what recording stores when an activity is shown: a meta event with the window size, then
 * a full snapshot whose element nodes name each visible view's class. It also checks that a new
 * session leaves an earlier session's file untouched. Both tests read storage files named by
 * session id and sequence number through newReplay, showActivity and storedEvents.
 */
package com.amplitude.android.sessionreplay

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordScreenTest {
    @Test
    fun resumedActivityIsStoredAsMetaAndFullSnapshot() {
        val replay = newReplay()
        val activity = replay.showActivity { context ->
            LinearLayout(context).apply {
                addView(TextView(context).apply { text = "Hello" })
                addView(Button(context).apply { text = "Go" })
                // Gone and tagged, this view must produce no node.
                addView(View(context).apply { visibility = View.GONE; tag = "gone" })
            }
        }

        val files = replay.storage.storageDirectory.list()!!
        // File names are the session id, a dash and a sequence number; 1234 is newReplay's default
        // session id.
        assertTrue(files.all { it.startsWith("1234-") })
        val events = replay.storedEvents()
        // Type 4 is the meta event, sized like the decor view.
        assertEquals(4, events[0].getInt("type"))
        val decor = activity.window.decorView
        assertEquals(decor.width, events[0].getJSONObject("data").getInt("width"))
        assertEquals(decor.height, events[0].getJSONObject("data").getInt("height"))
        // Type 2 is the full snapshot of the view tree.
        assertEquals(2, events[1].getInt("type"))
        // Collects each element's data-view-class; nodes without that attribute drop out.
        val classes = events[1].getJSONObject("data").getJSONObject("node").elements()
            .mapNotNull { it.optJSONObject("attributes")?.optString("data-view-class", null) }
        assertTrue(classes.containsAll(listOf(LinearLayout::class.java.name, TextView::class.java.name, Button::class.java.name)))
        // One div for each shown, laid out view, none for the gone one.
        fun shown(view: View): List<View> = if (view.visibility != View.VISIBLE || !view.isLaidOut) emptyList()
            else listOf(view) + ((view as? ViewGroup)?.children?.flatMap { shown(it) }?.toList() ?: emptyList())
        // Sorted lists compare count and classes exactly, including the decor view and frames
        // Android adds, not only the three views given as content.
        assertEquals(shown(decor).map { it.javaClass.name }.sorted(), classes.sorted())
    }

    @Test
    fun aNewLaunchLeavesTheEarlierSessionsFileAsItWas() {
        val app = RuntimeEnvironment.getApplication()
        // A file for session 500, sequence 3, holding one type-3 event and ending in a NUL
        // character.
        val earlier = File(app.getDir("amplitude-session-replay", Context.MODE_PRIVATE), "500-3").apply { writeText("{\"type\":3}\u0000") }
        // Records that file as the current one, so the new session finds it marked as in use.
        app.getSharedPreferences("amplitude-session-replay-replay-sequence", Context.MODE_PRIVATE).edit()
            .putString("persistent-storage-current-file-uri", "500-3").commit()

        val replay = newReplay(sessionId = 600)
        replay.showActivity { TextView(it).apply { text = "Hello" } }

        // The new session must not append to it even though it is marked as current.
        assertEquals("{\"type\":3}\u0000", earlier.readText())
        val files = replay.storage.storageDirectory.list()!!.filter { it.startsWith("600-") }
        // The new session's own files hold exactly a meta event and then a full snapshot.
        assertEquals(listOf(4, 2), files.flatMap { replay.storage.readEvents(it)!! }.map { JSONObject(it).getInt("type") })
    }
}
