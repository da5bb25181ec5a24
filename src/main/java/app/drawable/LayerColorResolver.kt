package app.drawable

import android.graphics.drawable.LayerDrawable
import app.replay.render.resolveColor

/**
 * Layers are tried from the last index, the top one, down to 0. With no layers the range is empty
 * and the result is null.
 */
object LayerColorResolver {
    /**
     * The colour of the top-most layer that has one.
     */
    fun resolveColor(drawable: LayerDrawable): Int? =
        (drawable.numberOfLayers - 1 downTo 0).firstNotNullOfOrNull { index ->
            drawable.getDrawable(index)?.let { resolveColor(it) }
        }
}
