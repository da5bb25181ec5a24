package app.drawable

import android.graphics.drawable.RippleDrawable
import app.replay.render.resolveColor

/**
 * Non-mask layers are tried top-down. A nested drawable goes back through the generic resolveColor
 * dispatch.
 */
object RippleColorResolver {
    /**
     * The colour of the ripple's content; the mask layer only bounds the ripple and is skipped.
     */
    fun resolveColor(drawable: RippleDrawable): Int? =
        (drawable.numberOfLayers - 1 downTo 0)
            .filter { drawable.getId(it) != android.R.id.mask }
            .firstNotNullOfOrNull { index -> drawable.getDrawable(index)?.let { resolveColor(it) } }
}
