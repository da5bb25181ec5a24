/*
 * META session event whose data map carries the page href and the given width and height.
 */
package app.events

public class MetaEvent : SessionEvent {
    public constructor(
        width: Int,
        height: Int,
        timestamp: Long,
        href: String,
        seqId: Long
    ) : super(
            EventType.META.value,
            timestamp,
            mapOf(Pair("href", href), Pair("width", width), Pair("height", height)),
            seqId
        )
}
