package app.lazy;

import kotlin.Lazy;
import kotlin.LazyKt;

// Lazily created shared instance.
public abstract class LazyHolder {
    /**
     * The factory runs on first access to the Lazy value, not at class load.
     */
    public static final Lazy sha256Digest = LazyKt.lazy(Sha256Factory.INSTANCE);
}
