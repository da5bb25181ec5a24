/*
 * Checks how a full snapshot treats private and image content. An EditText's image comes out
 * black, a view tagged amp-block becomes a childless element with a fixed colour in its style, and
 * an ImageView's drawable is kept as a picture. Images reach the snapshot as WEBP data URLs inside
 * one style node's CSS, keyed by a class on each element. The test therefore decodes the image
 * behind an element's class and samples its centre pixel. Native graphics mode gives real bitmap
 * encoding and decoding.
 */
package com.amplitude.android.sessionreplay

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Base64
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SnapshotImagesTest {
    @Test
    fun masksEditTextsBlocksTaggedViewsAndStylesImages() {
        val replay = newReplay()
        replay.showActivity { context ->
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // White background and visible text, yet the stored image is expected black, so
                // masking covers both.
                addView(EditText(context).apply { setText("secret"); setBackgroundColor(Color.WHITE) }, 200, 80)
                // The amp-block tag makes this frame an element with no children, so its TextView
                // never reaches the snapshot.
                addView(FrameLayout(context).apply { tag = "amp-block"; addView(TextView(context)) }, 200, 80)
                addView(ImageView(context).apply { setImageDrawable(ColorDrawable(Color.RED)) }, 200, 80)
            }
        }
        val elements = replay.storedEvents()[1].getJSONObject("data").getJSONObject("node").elements()
        // Finds the one element for a view class; single fails if there are none or several.
        fun element(viewClass: String) = elements.single { it.optJSONObject("attributes")?.optString("data-view-class") == viewClass }
        // All image CSS sits in the first child of the single style element.
        val css = elements.single { it.optString("tagName") == "style" }.getJSONArray("childNodes").getJSONObject(0)
        assertTrue(css.getBoolean("isStyle"))
        fun pixel(image: JSONObject): Int {
            val digestClass = image.getJSONObject("attributes").getString("class")
            // Pulls that class's base64 payload out of the CSS text.
            val data = Regex("\\.$digestClass \\{ background-image: url\\(data:image/webp;base64,([^)]*)\\)")
                .find(css.getString("textContent"))!!.groupValues[1]
            val bytes = Base64.decode(data, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        }

        // WEBP is lossy: compare the channels roughly.
        fun assertColor(expected: Int, actual: Int) =
            listOf(Color::red, Color::green, Color::blue).forEach { assertEquals(it(expected).toFloat(), it(actual).toFloat(), 24f) }
        assertColor(Color.BLACK, pixel(element(EditText::class.java.name)))
        assertColor(Color.RED, pixel(element(ImageView::class.java.name)))
        // The blocked element is the one whose inline style carries that fixed colour.
        val blocked = elements.single { it.optJSONObject("attributes")?.optString("style")?.contains("#DEDFE2") == true }
        assertEquals(FrameLayout::class.java.name, blocked.getJSONObject("attributes").getString("data-view-class"))
        assertEquals(0, blocked.getJSONArray("childNodes").length())
        // No TextView anywhere: the only one sat inside the blocked frame.
        assertTrue(elements.none { it.optJSONObject("attributes")?.optString("data-view-class") == TextView::class.java.name })
    }
}
