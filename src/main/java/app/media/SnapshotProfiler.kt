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
     * aggregated per class, when enabled. Called with the root of a capture, it counts the
     * capture and then logs each class's durations and the average.
     */
    fun recordSnapshot(node: ViewNode, capture: MutableMap<String, Long>? = null) {
        val currentLogger = logger
        // Without a logger or with DEBUG disabled nothing is recorded, so stats stay empty.
        if (currentLogger == null || !currentLogger.isEnabled(Logger.LogMode.DEBUG)) return

        val className = node.viewClassName
        // A missing extras value records as zero duration, still counting the snapshot.
        val duration = node.extras?.lastUsed ?: 0L
        // This capture's time per class, shared with the children's calls.
        val current = capture ?: mutableMapOf()
        current[className] = (current[className] ?: 0L) + duration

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
            recordSnapshot(child, current)
        }

        if (capture == null) {
            snapshotCount++
            totalDuration += current.values.sum()
            current.keys.map { entries.getValue(it) }.sortedWith(DescendingByValueComparator()).forEach {
                currentLogger.debugLazy(SnapshotDurationMessage(it, current.getValue(it.key)))
            }
            currentLogger.debugLazy(AverageDurationMessage)
        }
    }
}
