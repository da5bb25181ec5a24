/*
 * Derives rendering attributes from Android drawables: a fill color, padding and corner radii.
 * Each function branches on the drawable's concrete type and returns null for types it does not
 * handle. Color resolution recurses into an InsetDrawable's wrapped drawable and hands ripple,
 * gradient and layer drawables to separate resolvers. Corner radii come from a GradientDrawable's
 * corner data or from a RippleDrawable's radius.
 */
package app.replay.render

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import app.geometry.RectOptions
import app.media.LoggerWrapper
import app.drawable.GradientColorReflection
import app.drawable.LayerColorResolver
import app.drawable.RippleColorResolver

/**
 * A ColorDrawable gives its color directly, and any unlisted drawable type gives null.
 */
fun resolveColor(drawable: Drawable): Int? {
    return when(drawable) {
        is ColorDrawable -> drawable.color

        is RippleDrawable -> {
            // RippleDrawable extends LayerDrawable, so this branch must stay above the
            // LayerDrawable branch or it is never reached.
            if (drawable.numberOfLayers > 0) {
                return RippleColorResolver.resolveColor(drawable)
            }
            // A RippleDrawable without layers is resolved as a plain LayerDrawable
            return LayerColorResolver.resolveColor(drawable)
        }
        is InsetDrawable -> {
            // Nested insets are unwrapped by recursion until a non-inset drawable is found; a
            // missing inner drawable gives null.
            return drawable.drawable?.let { resolveColor(it) }
        }
        is GradientDrawable -> {
            return GradientColorReflection.resolveColor(drawable)
        }

        is LayerDrawable -> {
            return LayerColorResolver.resolveColor(drawable)
        }

        else -> null
    }
}

/**
 * Only InsetDrawable and RippleDrawable give padding. A new Rect starts at zero on all sides, so
 * an InsetDrawable with no inner drawable yields a zero Rect rather than null.
 */
fun resolvePadding(drawable: Drawable): Rect? {
    val padding = Rect()

    when (drawable) {
        is InsetDrawable -> {
            // This reads the inner drawable's padding, not the InsetDrawable's own, so the inset
            // amounts are not added in.
            drawable.drawable?.getPadding(padding)
            return padding
        }
        is RippleDrawable -> {
            drawable.getPadding(padding)
            return padding
        }

        else -> return null
    }
}

/**
 * Returns per-corner radii as RectOptions and logs a failure to read a GradientDrawable's radii
 * array.
 */
internal fun resolveCornerRadii(drawable: Drawable, logger: LoggerWrapper): RectOptions? {
    when (drawable) {
        is GradientDrawable -> {
            try {
                // The radii array holds an x, y pair per corner; each corner's x radius is used,
                // truncated to Int.
                val cornerRadii = drawable.cornerRadii
                // For example, radii [8,8,4,4,0,0,12,12] give RectOptions(8,4,0,12). An array
                // shorter than 8 throws, the error is logged, and the code falls back to the
                // uniform radius.
                cornerRadii?.let {
                    return RectOptions(
                        cornerRadii[0].toInt(),
                        cornerRadii[2].toInt(),
                        cornerRadii[4].toInt(),
                        cornerRadii[6].toInt()
                    )
                }
            } catch (e: Exception) {
                logger.error("Error getting cornerRadii.")
            }
            // This is reached when the radii array is null or could not be read. A radius of 6.7
            // gives 6 on every corner, and 0 or less gives null. A radius of 0.5 passes the check
            // but truncates to corners of 0.
            val uniformCornerRadius = drawable.cornerRadius.toInt()
            if (drawable.cornerRadius > 0) {
                return RectOptions(
                    uniformCornerRadius,
                    uniformCornerRadius,
                    uniformCornerRadius,
                    uniformCornerRadius,
                )
            }
            return null
        }
        is RippleDrawable -> {
            // RADIUS_AUTO lets the framework size the ripple; a fixed radius of 10 is used instead
            return if (drawable.radius == RippleDrawable.RADIUS_AUTO) RectOptions(10, 10, 10, 10)
            else if (drawable.radius != 0) RectOptions(
                drawable.radius, drawable.radius, drawable.radius, drawable.radius
            )
            else {
                // A radius of 0 gives null, while negative values other than RADIUS_AUTO are used
                // as they are.
                null
            }
        }
        else -> return null
    }
}
