/*
 * Builds the skip message for an unlaid-out view only when invoked.
 */
package render.tree

import android.view.View

/**
 * Built lazily, like [SkippedViewMessage].
 */
class NotLaidOutMessage(
    val view: View,
) : () -> String {
    override fun invoke(): String = "View is not laid out. Skipping. $view"
}
