/*
 * Wraps mouse-move data in an incremental-snapshot session event with a timestamp and sequence id.
 */
package app.events

public class MouseMoveEvent : SessionEvent {
    public constructor(
        mouseInteractionData: MouseMoveData,
        timestamp: Long,
        seqId: Long
    ) : super(EventType.INCREMENTAL_SNAPSHOT.value, timestamp, mouseInteractionData, seqId)
}
