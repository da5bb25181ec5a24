package filter

import android.view.View
import app.events.ViewNode
import com.amplitude.android.sessionreplay.filter.ViewFilter

/**
 * Disjunction of two [ViewFilter]s with short-circuit evaluation: matches when either
 * operand matches.
 */
class OrViewFilter(
    private val first: ViewFilter,
    private val second: ViewFilter,
) : ViewFilter {
    /**
     * Evaluation is left to right; the second filter runs only when the first returns false, so
     * order cheap or likely matches first.
     */
    override fun matches(viewNode: ViewNode?, view: View?): Boolean = first.matches(viewNode, view) || second.matches(viewNode, view)

    /**
     * Chaining nests left-deep, so a or b or c checks a, then b, then c.
     */
    override infix fun or(other: ViewFilter): ViewFilter = OrViewFilter(this, other)
}
