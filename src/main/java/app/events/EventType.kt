package app.events

/**
 * rrweb event types carried in the "type" field of a session event.
 */
enum class EventType(val value: Int) {
    /**
     * These numbers are wire values that payload readers compare against, so they must not be
     * renumbered.
     */
    FULL_SNAPSHOT(2),
    INCREMENTAL_SNAPSHOT(3),
    META(4),
}
