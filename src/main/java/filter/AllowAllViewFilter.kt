/*
 * Singleton filter accepting any node and view, even null ones.
 */
package filter

import android.view.View
import app.events.ViewNode
import com.amplitude.android.sessionreplay.filter.ViewFilter

/** Matches everything. */
object AllowAllViewFilter : ViewFilter {
    override fun matches(viewNode: ViewNode?, view: View?): Boolean = true

    /**
     * Because this side always matches first, short-circuiting means other is never consulted.
     */
    override infix fun or(other: ViewFilter): ViewFilter = OrViewFilter(this, other)
}
