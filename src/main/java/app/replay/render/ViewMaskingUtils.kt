/*
 * Decides from string tags whether a view is masked, and copies a view's geometry into a ViewNode.
 * A tag only matches when it is a String, and the comparison ignores case. The node takes its
 * width, height and matrix from the receiver view, but its position, elevation, scroll and
 * drawable entry from the given parent.
 */
package app.replay.render

import android.graphics.Matrix
import android.view.View
import android.widget.EditText
import app.events.ViewNode
import app.media.DrawableEntry
import java.lang.ref.WeakReference

fun View.hasTag(tag: String): Boolean {
    // A null tag or a tag that is not a String never matches.
    return (this.tag as? String)?.equals(tag, ignoreCase=true) ?: false
}

fun View.isMasked(): Boolean {
    // Masked if EditText and does not have amp-unmask or if tagged with amp-mask
    if (this is EditText && !hasTag("amp-unmask") || hasTag("amp-mask")
    ) {
        return true
    }
    return false
}

fun View.buildViewNode(parent: View, nodeId: Int? = null): ViewNode {
    val location = IntArray(2)
    parent.run {
        // Screen coordinates are added only when the parent is its own root view. Otherwise
        // location stays 0,0, and left/top are just the parent's offsets. For example, a root view
        // at screen y 63 with top 0 gives top 63.
        if (this == rootView) {
            getLocationOnScreen(location)
        }
    }

    // When no nodeId is passed, itemId falls back to the identity hash of this view. The extras
    // entry holds the parent through a weak reference, so the node does not keep the parent alive.
    return ViewNode(
        itemId = nodeId ?: System.identityHashCode(this),
        viewClassName = this::class.java.name,
        viewId = null,
        visible = hasTag("amp-block"),
        left = parent.left + location[0],
        top = parent.top + location[1],
        zoom = parent.z,
        width = this.width,
        height = this.height,
        scrollX = parent.scrollX,
        scrollY = parent.scrollY,
        // Copies this view's own matrix when the parent has one
        matrix = parent.matrix?.let { Matrix(this.matrix) },
        children = null,
        extras = DrawableEntry(WeakReference(parent), 0),

        )
}
