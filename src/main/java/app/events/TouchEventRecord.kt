/*
 * Wraps mouse interaction data in an incremental-snapshot session event with a timestamp and
 * sequence id.
 */
package app.events

public class TouchEventRecord : SessionEvent {
    public constructor(
        mouseInteractionData: MouseInteractionData,
        timestamp: Long,
        seqId: Long
    ) : super(EventType.INCREMENTAL_SNAPSHOT.value, timestamp, mouseInteractionData, seqId)
}
