package render.tree

import android.graphics.drawable.ColorDrawable
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import render.cache.PreDrawRegistry
import app.events.ViewNode
import app.media.LoggerWrapper
import app.media.ViewSnapshot
import app.replay.render.buildViewNode
import java.lang.ref.WeakReference
import java.util.Stack

/**
 * Walks the Android View hierarchy and captures it as a tree of ViewNodes.
 *
 * This class traverses the view tree from root to leaves. TextureViews,
 * SurfaceViews and WebViews are handled specially, and leaf views are
 * integrated with the pre-draw cache system.
 */
internal class ViewTreeWalker(
    private val logger: LoggerWrapper,
) {
    /**
     * Captures the view hierarchy starting from the given root view.
     *
     * Performs a depth-first traversal of the view tree, building a tree of
     * ViewNodes that represent the visible UI structure. Hidden or not laid out
     * views get no node.
     *
     * @param root The root of the view tree to capture
     * @return The root ViewNode of the captured tree, or null if the root is hidden or not laid out
     */
    fun captureTree(root: View): ViewNode? {
        var rootNode: ViewNode? = null
        val stack = Stack<Pair<View, ViewNode?>>()
        stack.push(Pair(root, null))
        while (stack.isNotEmpty()) {
            val (currentView, parentNode) = stack.pop()
            val startTime: Long = System.currentTimeMillis()
            val viewNode: ViewNode? =
                if (currentView.visibility == View.VISIBLE && !(currentView.alpha < 0.001)) {
                    if (!currentView.isLaidOut) {
                        logger.debugLazy(NotLaidOutMessage(currentView))
                        null
                    } else {
                        // Identity hash is the cache key, so two live views with the same hash
                        // would share one entry.
                        val viewId: Int = System.identityHashCode(currentView)
                        val node: ViewNode = currentView.buildViewNode(currentView, viewId)
                        // These views draw outside the normal view pipeline, so they are shown as
                        // is with no snapshot or children.
                        if (currentView is TextureView || currentView is SurfaceView || currentView is WebView) {
                            node.show()
                            logger.debugLazy(SkippedViewMessage(currentView))
                        } else if (!node.isClosed()) {
                            val extras = node.extras
                            // A container with a plain color background is recorded as just that
                            // color, not as a snapshot.
                            if (currentView is ViewGroup && currentView.background is ColorDrawable) {
                                node.endIndex = (currentView.background as ColorDrawable).color
                            } else {
                                extras!!
                                PreDrawRegistry.registerPreDrawListener(currentView, viewId)

                                // reuse the cached snapshot unless it is dirty or the view size changed
                                var snapshot = PreDrawRegistry.cache[viewId]
                                // Rebuild when missing, marked dirty by the pre-draw listener, or
                                // when the size no longer matches the cached one.
                                if (snapshot == null ||
                                    snapshot.dirty ||
                                    snapshot.width != currentView.width ||
                                    snapshot.height != currentView.height
                                ) {
                                    snapshot = ViewSnapshot(WeakReference(currentView), logger)
                                    PreDrawRegistry.cache.put(viewId, snapshot)
                                }
                                extras.info = snapshot
                            }
                        }
                        node
                    }
                } else {
                    logger.debugLazy(HiddenViewMessage(currentView))
                    null
                }

            // lastUsed holds the time spent building this node, not a timestamp.
            viewNode?.extras?.lastUsed = System.currentTimeMillis() - startTime
            // The first popped view is the root, so a hidden root leaves the result null.
            if (rootNode == null) {
                rootNode = viewNode
            }

            if (parentNode != null) {
                // Inserting at index 0 undoes the stack's reversal: children pushed in order pop
                // last-first, so inserting each at the front restores the original order.
                parentNode.insertChild(viewNode, 0)
            }
            // Closed or missing nodes get no children, pruning their whole subtree.
            if (currentView is ViewGroup && viewNode != null && !viewNode.isClosed()) {
                viewNode.replaceChildren(ArrayDeque(currentView.childCount))

                for (child in currentView.children) {
                    stack.push(Pair(child, viewNode))
                }
            }
        }
        return rootNode
    }
}
