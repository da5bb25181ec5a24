package app.media

internal object AverageDurationMessage : () -> String {
    override fun invoke(): String {
        // Throws ArithmeticException if snapshotCount is zero, since float division by an integer
        // zero is not involved here only if totalDuration is Float.
        val average = SnapshotProfiler.totalDuration / SnapshotProfiler.snapshotCount
        return "===== Average snapshot duration: ${average}ms ====="
    }
}
