package app.media

import app.events.ViewNode
import com.amplitude.common.Logger

/**
 * Lightweight profiling utility that accumulates per-class snapshot render durations.
 * Enabled only when the logger is in DEBUG mode.
 */
internal object SnapshotProfiler {
    private var logger: LoggerWrapper? = null
    private val entries = mutableMapOf<String, DurationStats>()
    var snapshotCount = 0
    private var discardedCount = 0
    var totalDuration: Float = 0f

    fun setLogger(newLogger: LoggerWrapper?) {
        logger = newLogger
    }

    /**
     * Records the duration of a snapshot for a given view node and its children,
     * aggregated per class, when enabled.
     */
    fun recordSnapshot(node: ViewNode) {
        val currentLogger = logger
        // Without a logger or with DEBUG disabled nothing is recorded, so stats stay empty.
        if (currentLogger == null || !currentLogger.isEnabled(Logger.LogMode.DEBUG)) return

        val className = node.viewClassName
        // A missing extras value records as zero duration, still counting the snapshot.
        val duration = node.extras?.lastUsed ?: 0L

        val existing = entries[className]
        if (existing != null) {
            existing.totalDuration += duration
            if (duration > existing.maxDuration) existing.maxDuration = duration
            existing.count++
        } else {
            // The first duration seeds both total and max.
            entries[className] = DurationStats(className, duration, duration)
        }

        // Also profile children
        node.children?.forEach { child ->
            recordSnapshot(child)
        }
    }
}
