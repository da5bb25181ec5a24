/*
 * Persistent event storage bound to a session replay instance, which turns events into JSON and
 * supplies names built from the session id and a sequence number. The constructor restores that
 * number from a stored string, storing 0 when none exists; saveCurrentUri increments and stores it
 * before building each name.
 */
package app.replay;

import android.content.Context;

import com.amplitude.android.sessionreplay.Diagnostics;
import com.amplitude.android.sessionreplay.SessionReplay;

import app.events.SessionEvent;
import app.media.LoggerWrapper;
import app.storage.PersistentEventStorage;

// Storage tied to a SessionReplay that persists the current sequence id.
public final class ReplayStorage extends PersistentEventStorage {

    public final SessionReplay replay;
    public int currentSequenceId;
    public final String sequenceIdKey;

    public ReplayStorage(SessionReplay replay, Context context, LoggerWrapper logger, Diagnostics diagnostics) {
        super(context, logger, diagnostics);
        this.replay = replay;
        this.sequenceIdKey = "replay-storage-current-sequence-id";

        String persisted = this.readString(this.sequenceIdKey);
        if (persisted != null) {
            // Throws NumberFormatException if the stored value is not an integer.
            this.currentSequenceId = Integer.parseInt(persisted);
        } else {
            this.currentSequenceId = 0;
        }
        // Persist initial value if not present
        if (persisted == null) {
            this.writeString(this.sequenceIdKey, String.valueOf(this.currentSequenceId));
        }
    }

    @Override
    protected String packSessionEvent(Object item) {
        // Items that are not a SessionEvent yield null.
        return item instanceof SessionEvent ? replay.eventToJson((SessionEvent) item) : null;
    }

    // Names the next file "<sessionId>-<sequence>", persisting the sequence so names never repeat.
    @Override
    protected String saveCurrentUri() {
        this.currentSequenceId++;
        this.writeString(this.sequenceIdKey, String.valueOf(this.currentSequenceId));
        // Example: stored 3 and session id 42 give the name 42-4.
        return replay.getSessionId() + "-" + this.currentSequenceId;
    }

}
