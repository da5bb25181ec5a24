package render.cache

import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewTreeObserver.OnPreDrawListener

/**
 * Global registry for managing pre-draw listeners and view cache entries.
 *
 * This registry tracks views being monitored for drawing events and maintains
 * their cached snapshots. Entries whose view is dirty are marked before drawing.
 */
internal object PreDrawRegistry {
    /**
     * Keyed by view identity hash; at most one listener per key, which blocks duplicate
     * registration.
     */
    val listeners = LinkedHashMap<Int, OnPreDrawListener>()
    val cache = PreDrawListenerEvictor()

    /**
     * Marks a cache entry as dirty when its view is dirty.
     *
     * @param view The view to check
     * @param viewId The cache key
     * @return Always true (required by OnPreDrawListener interface)
     */
    private fun markEntryDirty(
        view: View,
        viewId: Int,
    ): Boolean {
        // A dirty view will redraw, so its cached snapshot is stale; marking it dirty makes the
        // walker rebuild it on the next capture.
        if (view.isDirty) {
            cache[viewId]?.apply { dirty = true }
        }
        // Returning true lets the draw proceed; this listener only observes.
        return true
    }

    /**
     * Registers a pre-draw listener for a view.
     *
     * The walker calls this only for views whose snapshot it caches; TextureViews and
     * SurfaceViews are never registered, and each key only once.
     *
     * @param view The view to monitor
     * @param viewId The cache key
     */
    fun registerPreDrawListener(
        view: View,
        viewId: Int,
    ) {
        // Texture and surface views are skipped, since the walker never caches snapshots for them.
        if (!listeners.containsKey(viewId) &&
            view !is TextureView &&
            view !is SurfaceView
        ) {
            val listener =
                OnPreDrawListener {
                    markEntryDirty(view, viewId)
                }
            view.viewTreeObserver.addOnPreDrawListener(listener)
            // Recorded after adding so the evictor can later find and remove this exact listener
            // instance.
            listeners[viewId] = listener
        }
    }
}
