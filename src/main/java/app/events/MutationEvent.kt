/*
 * Wraps one mutation batch in an incremental-snapshot session event with a timestamp and sequence
 * id.
 */
package app.events

public class MutationEvent : SessionEvent {
    public constructor(
        mutationData: MutationData,
        timestamp: Long,
        seqId: Long
    ) : super(EventType.INCREMENTAL_SNAPSHOT.value, timestamp, mutationData, seqId)
}
