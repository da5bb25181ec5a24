package app.media

internal object AverageDurationMessage : () -> String {
    override fun invoke(): String {
        // totalDuration is a Float, so a zero snapshotCount gives NaN rather than throwing; the
        // profiler counts each capture before it logs this message.
        val average = SnapshotProfiler.totalDuration / SnapshotProfiler.snapshotCount
        return "===== Average snapshot duration: ${average}ms ====="
    }
}
