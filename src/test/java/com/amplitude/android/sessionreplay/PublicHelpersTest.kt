/*
 * Exercises helpers outside the recording flow without building a SessionReplay. It covers view
 * filters and how their or-chains stop early, the functions that read colour, padding and corner
 * radii from Android drawables, and EventCompressor's packing of one event. Each test builds its
 * inputs on the Robolectric application context and calls the helper directly.
 */
package com.amplitude.android.sessionreplay

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.events.MetaEvent
import app.events.ViewNode
import app.geometry.RectOptions
import app.media.LoggerWrapper
import app.replay.EventCompressor
import app.replay.render.resolveColor
import app.replay.render.resolveCornerRadii
import app.replay.render.resolvePadding
import com.amplitude.android.sessionreplay.filter.ViewFilter
import com.amplitude.android.sessionreplay.filter.ViewFilters
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.zip.Inflater

@RunWith(RobolectricTestRunner::class)
class PublicHelpersTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun viewFiltersMatchAsTheirCodeSays() {
        // Button is an exact name and Text.* a regex; TextView matches the regex, while EditText,
        // which only contains Text, does not.
        val byName = ViewFilters.ViewClassNameRegexListFilter(setOf("Text.*", "Button"))
        assertTrue(byName.matches(null, TextView(context)))
        assertTrue(byName.matches(null, Button(context)))
        // The whole class name must match.
        assertFalse(byName.matches(null, EditText(context)))
        // With neither a node nor a view there is nothing to match, so the answer is false.
        assertFalse(byName.matches(null, null))

        val images = ViewFilters.ImageViewFilter()
        assertTrue(images.matches(null, ImageView(context)))
        // The class name here is x, so this match comes from the node's resource name alone, with
        // no view given.
        assertTrue(images.matches(ViewNode(viewClassName = "x", left = 0, top = 0, width = 1, height = 1, resourceName = "Image"), null))
        assertFalse(images.matches(null, TextView(context)))

        var asked = 0
        // Counts its calls, so the assertions below can tell whether an or-chain consulted it at
        // all.
        val counting = object : ViewFilter {
            override fun matches(mobileViewNode: ViewNode?, view: View?) = true.also { asked++ }
            override fun or(other: ViewFilter) = this
        }
        // NoFilter matches without asking the filter it is or-ed with.
        assertTrue((ViewFilters.NoFilter or counting).matches(null, null))
        assertEquals(0, asked)
        // The chain stops at the first match: images accepts the ImageView, so counting is never
        // asked.
        assertTrue((ViewFilters.AllFilter or images or counting).matches(null, ImageView(context)))
        assertEquals(0, asked)
        // AllFilter gives no match of its own here, so counting is asked once and decides.
        assertTrue((ViewFilters.AllFilter or counting).matches(null, null))
        assertEquals(1, asked)
        // The result is byName's, which rejects an ImageView.
        assertFalse((ViewFilters.AllFilter or byName).matches(null, ImageView(context)))
    }

    @Test
    fun drawableStylingResolvesColourPaddingAndRadii() {
        // One gradient serves several checks below: colour blue, padding 1, 2, 3, 4 and a corner
        // radius of 8.
        val gradient = GradientDrawable().apply { setColor(Color.BLUE); cornerRadius = 8f; setPadding(1, 2, 3, 4) }
        // The ripple colour is white, its content yellow and its mask black; the resolved colour
        // is the content's.
        val ripple = RippleDrawable(ColorStateList.valueOf(Color.WHITE), ColorDrawable(Color.YELLOW), ColorDrawable(Color.BLACK))
        val colours = listOf<Drawable>(
            ColorDrawable(Color.RED),
            gradient,
            InsetDrawable(ColorDrawable(Color.GREEN), 4),
            LayerDrawable(arrayOf(ColorDrawable(Color.RED), ColorDrawable(Color.CYAN))),
            ripple,
        ).map { resolveColor(it) }
        // Wrappers resolve to what they hold: the inset to its green child, the layer list to its
        // top layer (cyan over red), the ripple to its content.
        assertEquals(listOf(Color.RED, Color.BLUE, Color.GREEN, Color.CYAN, Color.YELLOW), colours)

        // The result is the wrapped gradient's own padding; the inset of 5 is not added.
        assertEquals(Rect(1, 2, 3, 4), resolvePadding(InsetDrawable(gradient, 5)))
        // A gradient on its own gives null although it carries padding.
        assertNull(resolvePadding(gradient))

        val logger = LoggerWrapper(null)
        // A single radius of 8 is given to all four corners.
        assertEquals(RectOptions(8, 8, 8, 8), resolveCornerRadii(gradient, logger))
        // x and y radius pairs, one pair a corner: each corner gets its own.
        val perCorner = GradientDrawable().apply { cornerRadii = floatArrayOf(1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f) }
        // Only the first value of each pair is kept: 1, 3, 5 and 7 survive, and 2, 4, 6 and 8 are
        // dropped.
        assertEquals(RectOptions(1, 3, 5, 7), resolveCornerRadii(perCorner, logger))
        // A gradient with no radius set gives null rather than zeros.
        assertNull(resolveCornerRadii(GradientDrawable(), logger))
        // A ripple sized automatically gets the fixed radius.
        assertEquals(RectOptions(10, 10, 10, 10), resolveCornerRadii(ripple, logger))
    }

    @Test
    fun packedEventInflatesToItsJsonWithVersion() {
        // The packed result is a JSON string whose characters, read back as ISO-8859-1 bytes, form
        // a zlib stream holding the event's JSON.
        val packed = EventCompressor().pack(MetaEvent(320, 480, 1000L, "home", 7))
        val bytes = Gson().fromJson(packed, String::class.java).toByteArray(Charsets.ISO_8859_1)
        val inflater = Inflater().apply { setInput(bytes) }
        // 4096 bytes is ample for one meta event; inflate returns how many bytes it wrote.
        val output = ByteArray(4096)
        val json = JSONObject(String(output, 0, inflater.inflate(output), Charsets.UTF_8))
        // The inflated JSON carries a field v beside the event's own type and data.
        assertEquals("v1", json.getString("v"))
        assertEquals(4, json.getInt("type"))
        assertEquals(480, json.getJSONObject("data").getInt("height"))
    }
}
