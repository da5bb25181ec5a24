/*
 * Lazy fixed log message announcing that an incremental snapshot is being processed.
 */
package app.replay

internal object IncrementalSnapshotLog : () -> Any {
    override fun invoke(): Any {
        return "Processing an incremental snapshot."
    }
}
