/*
 * Lazy log line naming a view; isShown is read at invocation.
 */
package app.replay

import android.view.View

internal class AttachToViewLog(val view: View) : () -> Any {
    override fun invoke(): Any {
        return "[attachToView] view=$view. Visible: ${view.isShown}"
    }
}
