/*
 * Lazy log line reporting snapshot completion with its elapsed milliseconds.
 */
package app.replay

internal class SnapshotCompleteLog(val elapsedMs: Long) : () -> Any {
    override fun invoke(): Any {
        return "snapshot complete ($elapsedMs ms)"
    }
}
