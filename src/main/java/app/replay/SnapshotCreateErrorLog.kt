/*
 * Lazy log line for snapshot creation failure, using only the cause's message.
 */
package app.replay

internal class SnapshotCreateErrorLog(val cause: Throwable) : () -> Any {
    override fun invoke(): Any {
        return "Error creating snapshot. ${cause.message}"
    }
}
