/*
 * Lazy fixed log message for skipping an unchanged incremental snapshot.
 */
package app.replay

internal object NoChangeLog : () -> Any {
    override fun invoke(): Any {
        return "No changes in incremental snapshot. Skipping."
    }
}
