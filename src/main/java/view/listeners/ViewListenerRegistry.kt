package view.listeners

import android.graphics.Point
import android.view.View
import app.events.MousePosition
import app.events.ViewNode
import curtains.touchEventInterceptors

/**
 * Holds the mutable registry of attached views and their listeners,
 * along with the state for ongoing touch gestures.
 */
internal class ViewListenerRegistry {
    /**
     * Whether the session records; nothing is captured or stored while it is false.
     */
    @Volatile
    var isActive = false

    /**
     * Whether or not we are currently tracking a touch.
     */
    var touchActive = false

    /**
     * The root view node.
     */
    var rootNode: ViewNode? = null

    /**
     * The last touch point.
     */
    var lastTouchPoint: Point? = null

    /**
     * The elapsed time of the down event.
     */
    var touchStartTime: Long? = null

    /**
     * All of the recorded touch moves for the current touch.
     */
    var touchMoves = ArrayList<MousePosition>()

    /**
     * Views currently being watched for updates.
     */
    val attachedViews = ArrayList<View>()

    /**
     * Listeners by view we are attached to.
     */
    val listenersByView = HashMap<View, WindowListeners>()

    /**
     * Detaches listeners registered for this view.
     * @param view The view to detach.
     */
    fun detachFromView(view: View) {
        // Removal is keyed by view; a view never attached only skips the listener cleanup, since
        // the lookup yields null.
        attachedViews.remove(view)
        listenersByView[view]?.also {
            view.viewTreeObserver.apply {
                removeOnPreDrawListener(it.drawListener)
                removeOnGlobalLayoutListener(it.layoutListener)
            }
            // The touch listener hangs off the window, not the view tree, so it needs its own
            // removal.
            it.window.touchEventInterceptors.remove(it.touchListener)
            // Dropped last, after all three listeners are removed, so a later detach of the same
            // view does nothing.
            listenersByView.remove(view)
        }
    }
}
