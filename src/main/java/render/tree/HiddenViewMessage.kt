/*
 * Builds the skip message for a hidden view only when invoked.
 */
package render.tree

import android.view.View

/**
 * Built lazily, like [SkippedViewMessage].
 */
class HiddenViewMessage(
    val view: View,
) : () -> String {
    override fun invoke(): String = "View is hidden. Skipping. $view"
}
