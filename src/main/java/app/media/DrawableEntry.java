package app.media;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

// Holds a Drawable together with its snapshot info and a timestamp.
public final class DrawableEntry {

    /**
     * Only drawable is fixed; info and lastUsed may be updated after construction.
     */
    public final transient Drawable drawable;
    public transient ViewSnapshot info;
    public transient long lastUsed;

    public DrawableEntry(Drawable drawable, ViewSnapshot info, long lastUsed) {
        this.drawable = drawable;
        this.info = info;
        this.lastUsed = lastUsed;
    }

    // Creates an empty entry; the arguments are ignored.
    public DrawableEntry(WeakReference reference, int flags) {
        // Both weak reference and flags are dropped; the entry starts with null drawable, null
        // info and zero timestamp.
        this(null, null, 0L);
    }

}
