package filter

import android.view.View
import android.widget.ImageView
import app.events.ViewNode
import app.events.ViewType
import com.amplitude.android.sessionreplay.filter.ViewFilter

/** Matches [ImageView] instances or nodes whose resource name is classified as [app.events.ViewType.Image]. */
object ImageViewFilter : ViewFilter {
    /**
     * Either test suffices; with a null view, only the node's resource name can match, and a null
     * node never matches that way.
     */
    override fun matches(viewNode: ViewNode?, view: View?): Boolean = view is ImageView || viewNode?.resourceName == ViewType.Image.value

    /**
     * Wraps this filter as the first, short-circuiting operand.
     */
    override infix fun or(other: ViewFilter): ViewFilter = OrViewFilter(this, other)
}
