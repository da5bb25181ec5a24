package com.amplitude.android.sessionreplay

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordScreenTest {
    @Test
    fun resumedActivityIsStoredAsMetaAndFullSnapshot() {
        val replay = newReplay()
        val activity = replay.showActivity { context ->
            LinearLayout(context).apply {
                addView(TextView(context).apply { text = "Hello" })
                addView(Button(context).apply { text = "Go" })
                addView(View(context).apply { visibility = View.GONE; tag = "gone" })
            }
        }

        val files = replay.storage.storageDirectory.list()!!
        assertTrue(files.all { it.startsWith("1234-") })
        val events = replay.storedEvents()
        assertEquals(4, events[0].getInt("type"))
        val decor = activity.window.decorView
        assertEquals(decor.width, events[0].getJSONObject("data").getInt("width"))
        assertEquals(decor.height, events[0].getJSONObject("data").getInt("height"))
        assertEquals(2, events[1].getInt("type"))
        val classes = events[1].getJSONObject("data").getJSONObject("node").elements()
            .mapNotNull { it.optJSONObject("attributes")?.optString("data-view-class", null) }
        assertTrue(classes.containsAll(listOf(LinearLayout::class.java.name, TextView::class.java.name, Button::class.java.name)))
        // One div for each shown, laid out view, none for the gone one.
        fun shown(view: View): List<View> = if (view.visibility != View.VISIBLE || !view.isLaidOut) emptyList()
            else listOf(view) + ((view as? ViewGroup)?.children?.flatMap { shown(it) }?.toList() ?: emptyList())
        assertEquals(shown(decor).map { it.javaClass.name }.sorted(), classes.sorted())
    }
}
