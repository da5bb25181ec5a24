package app.drawable

import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Build

object GradientColorReflection {
    /**
     * The fill colour; before API 24 it is only held by the drawable's private fill paint.
     */
    fun resolveColor(drawable: GradientDrawable): Int? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // color is null when no single fill colour was set; otherwise its default colour is
            // used.
            drawable.color?.defaultColor
        } else {
            // Any reflection failure, such as a missing field, gives null instead of throwing.
            runCatching {
                val field = GradientDrawable::class.java.getDeclaredField("mFillPaint")
                field.isAccessible = true
                (field.get(drawable) as Paint).color
            }.getOrNull()
        }
}
