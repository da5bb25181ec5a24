package app.events

/**
 * rrweb node types carried in the "type" field of a snapshot node.
 */
enum class NodeType(val value: Int) {
    /**
     * These are wire values and they skip 1, so the ordinal cannot stand in for value.
     */
    DOCUMENT(0),
    ELEMENT(2),
    TEXT(3),
}
