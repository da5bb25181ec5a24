/*
 * Builds the debug text for a skipped view only when invoked.
 */
package render.tree

import android.view.View

class SkippedViewMessage(
    val view: View,
) : () -> String {
    override fun invoke(): String = "View is a TextureView or SurfaceView. Skipping. $view"
}
