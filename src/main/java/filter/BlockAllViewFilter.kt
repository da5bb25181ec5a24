/*
 * Singleton filter rejecting any node and view, even null ones.
 */
package filter

import android.view.View
import app.events.ViewNode
import com.amplitude.android.sessionreplay.filter.ViewFilter

/** Matches nothing. */
object BlockAllViewFilter : ViewFilter {
    override fun matches(viewNode: ViewNode?, view: View?): Boolean = false

    /**
     * The result matches exactly when other matches.
     */
    override infix fun or(other: ViewFilter): ViewFilter = OrViewFilter(this, other)
}
