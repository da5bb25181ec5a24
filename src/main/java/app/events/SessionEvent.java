/*
 * Abstract base for session events that Gson writes under the keys type, timestamp, data and
 * seqId. A static counter shared by all events is read and advanced by SeqIdGenerator through the
 * static accessors, while each constructor takes its seqId as given.
 */
package app.events;

import com.google.gson.annotations.SerializedName;

// Serialized session event with type, timestamp, payload and sequence id.
public abstract class SessionEvent {

    /**
     * Starts at 5000, so the first nextSeqId call returns 5001.
     */
    private static int seqCounter = 5000;

    @SerializedName("type")
    private final int eventType;

    @SerializedName("timestamp")
    private final long timestamp;

    @SerializedName("data")
    private final Object data;

    @SerializedName("seqId")
    private final long seqId;
    public static final SeqIdGenerator seqIdGenerator = new SeqIdGenerator();

    public SessionEvent(int eventType, long timestamp, Object data, long seqId) {
        this.eventType = eventType;
        this.timestamp = timestamp;
        this.data = data;
        this.seqId = seqId;
    }

    public static final void setSeqCounter(int seqCounter) {
        SessionEvent.seqCounter = seqCounter;
    }

    public static final int getSeqCounter() {
        return seqCounter;
    }

}
