/*
 * Builds one profiler line: class key, cumulative total, this capture's duration, peak and sample
 * count.
 */
package app.media

internal class SnapshotDurationMessage(
    private val entry: DurationStats,
    private val currentDuration: Long,
) : () -> String {
    override fun invoke(): String {
        return "===== ${entry.key} - ${entry.totalDuration}ms - ${currentDuration}ms - ${entry.maxDuration}ms - ${entry.count} snapshots"
    }
}
