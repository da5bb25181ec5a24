/*
 * Captures a view's appearance once, at construction. Leaf views are recorded into a Picture, or a
 * black placeholder when masked, and view groups keep only their background. renderBitmap then
 * rasterises whichever was captured at a reduced scale. Size, mask state and scale are read from
 * the view only then, so a collected reference leaves them zero or false and nothing is captured.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Picture
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.replay.render.isMasked
import java.lang.ref.WeakReference

/**
 * A captured snapshot of a view's visual state, storing either a [Picture] recording
 * or a background [Drawable], plus a slot for encoded data.
 */
internal class ViewSnapshot(
    val viewRef: WeakReference<View>,
    private val logger: LoggerWrapper,
) {
    var dirty = false

    /**
     * Fixed at construction, so later layout changes do not update them.
     */
    val width: Int = viewRef.get()?.width ?: 0
    val height: Int = viewRef.get()?.height ?: 0

    private val masked = viewRef.get()?.isMasked() ?: false

    /**
     * Set to 0.25 for view groups and image views, 0.5 otherwise, and 0 when the view is already
     * gone, which makes renderBitmap return null.
     */
    val scale = computeScale(viewRef)

    var picture: Picture? = null
    var background: Drawable? = null
    var encodedData: String? = null

    init {
        val view = viewRef.get()
        if (view != null) {
            if (view is ViewGroup) {
                // View groups only keep their background; children are captured separately
                if (view.background != null && view.width > 0 && view.height > 0) {
                    background = view.background
                }
            } else {
                picture = Picture().apply {
                    val canvas = beginRecording(this@ViewSnapshot.width, this@ViewSnapshot.height)
                    if (masked) {
                        // Masked views record an inset black rounded rectangle instead of their
                        // content, 4 pixels from each edge with 10-pixel corners.
                        canvas.drawRoundRect(
                            4f,
                            4f,
                            this@ViewSnapshot.width - 4f,
                            this@ViewSnapshot.height - 4f,
                            10f,
                            10f,
                            blackPaint,
                        )
                    } else {
                        view.draw(canvas)
                    }
                    endRecording()
                }
            }
            encodedData = null
        }
    }

    /**
     * Renders the captured background or picture into a bitmap scaled by [scale].
     * Returns null when the scaled size is empty or nothing was captured.
     */
    fun renderBitmap(): Bitmap? {
        // For example, a 200×120 view at scale 0.5 yields a 100×60 bitmap, and truncation can
        // reach zero for tiny views.
        val finalWidth = (width * scale).toInt()
        val finalHeight = (height * scale).toInt()

        // Zero sizes are caught here because Bitmap.createBitmap throws for non-positive
        // dimensions.
        val bitmap = if (finalWidth > 0 && finalHeight > 0) {
            Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888)
        } else {
            null
        } ?: return null

        when {
            // A captured background takes precedence, and the canvas is scaled so that view-sized
            // drawing fits the smaller bitmap.
            background != null -> {
                val canvas = Canvas(bitmap)
                canvas.scale(scale, scale)
                background!!.draw(canvas)
            }

            picture != null -> {
                val pictureDrawable = PictureDrawable(picture!!)
                val canvas = Canvas(bitmap)
                // The picture is scaled by drawing it into a destination rectangle the size of the
                // bitmap, not by scaling the canvas.
                canvas.drawPicture(pictureDrawable.picture, RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()))
            }

            else -> return null
        }
        return bitmap
    }

    companion object {
        private val blackPaint = Paint().apply { color = Color.BLACK }

        private fun computeScale(viewRef: WeakReference<View>): Float {
            val view = viewRef.get() ?: return 0f
            if (view is ViewGroup || view is ImageView) {
                return 0.25f
            }
            return 0.5f
        }
    }
}
