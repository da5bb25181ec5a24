/*
 * Lazy log line for snapshot processing errors, embedding the cause's toString.
 */
package app.replay

internal class SnapshotErrorLog(val cause: Throwable) : () -> Any {
    override fun invoke(): Any {
        return "Error processing snapshot: $cause"
    }
}
