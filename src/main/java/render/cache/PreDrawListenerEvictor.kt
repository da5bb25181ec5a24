/*
 * Keeps up to 1000 snapshots keyed by view identity hash. When an entry leaves without a
 * replacement, it detaches that view's pre-draw listener and removes it from the registry.
 */
package render.cache

import androidx.collection.LruCache
import app.media.ViewSnapshot

internal class PreDrawListenerEvictor : LruCache<Int, ViewSnapshot>(1000) {
    override fun entryRemoved(
        evicted: Boolean,
        key: Int,
        oldValue: ViewSnapshot,
        newValue: ViewSnapshot?,
    ) {
        // A non-null newValue means put replaced the entry, so the listener stays for the new
        // snapshot.
        if (newValue == null) {
            runCatching {
                val listener = PreDrawRegistry.listeners[key]
                if (listener != null) {
                    // If the view was already collected, the registry entry is left in place.
                    oldValue.viewRef.get()
                        ?.also {
                            PreDrawRegistry.listeners.remove(key)
                            it.viewTreeObserver.removeOnPreDrawListener(listener)
                        }
                }
            }
        }
    }
}
