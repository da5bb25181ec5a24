/*
 * Lazy log message reporting processing latency in milliseconds, formatted when invoked.
 */
package app.replay

internal class LatencyLog(val latencyMs: Long) : () -> Any {
    override fun invoke(): Any {
        return "Processing latency: $latencyMs ms"
    }
}
