/*
 * Builds the log text for skipped snapshot processing, comparing the measured latency with a limit
 * printed as 100 × 5 = 500.
 */
package app.replay

import com.amplitude.android.sessionreplay.SessionReplay

class ProcessingLatencyMessage(private val latencyMillis: Long, private val replay: SessionReplay) {
    operator fun invoke(): Any {
        return "Skipping snapshot processing since processing latency ($latencyMillis) > (${100L * 5})"
    }
}
