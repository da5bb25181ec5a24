package app.events

public class FullSnapshotEvent : SessionEvent {
    /**
     * Wraps the given node as the single child of a new document root whose id comes from
     * IdGenerator, with the initial offset fixed at left 0, top 0.
     */
    public constructor(node: Identified, timestamp: Long, seqId: Long) : super(
            EventType.FULL_SNAPSHOT.value,
            timestamp,
            mapOf(
                Pair("node",
                    DocumentNode(
                        itemId = IdGenerator.nextId(),
                        childNodes = listOf(node)
                    )
                ),
                Pair("initialOffset",
                    mapOf(Pair("left", 0), Pair("top", 0)
                )
                )
            ),
            seqId
        )
}
