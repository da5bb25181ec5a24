/*
 * Wraps one session replay instance in a final field for passing it around.
 */
package app.replay;

import com.amplitude.android.sessionreplay.SessionReplay;

// Holds a SessionReplay instance.
public final class ReplayHolder {
    public final SessionReplay sessionReplay;

    public ReplayHolder(SessionReplay sessionReplay) {
        this.sessionReplay = sessionReplay;
    }

}
