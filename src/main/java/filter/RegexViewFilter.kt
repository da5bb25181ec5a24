package filter

import android.view.View
import app.events.ViewNode
import com.amplitude.android.sessionreplay.filter.ViewFilter

/**
 * Matches when the string that [selector] derives from the node and view matches the supplied
 * [regex]. Use, e.g., [ViewClassNameSelector] to match on view class names.
 */
class RegexViewFilter(
    private val regex: Regex,
    private val selector: (ViewNode?, View?) -> String,
) : ViewFilter {
    /**
     * Regex.matches requires the whole selected string to match, not a substring; the selector
     * runs on every call.
     */
    override fun matches(viewNode: ViewNode?, view: View?): Boolean = regex.matches(selector(viewNode, view))

    /**
     * This filter runs first; other is checked only when the regex fails.
     */
    override infix fun or(other: ViewFilter): ViewFilter = OrViewFilter(this, other)
}
