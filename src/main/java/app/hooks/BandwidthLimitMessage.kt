package app.hooks

/**
 * Builds a lazily-evaluated message describing the current bandwidth usage for diagnostics.
 *
 * @property tracker tracker providing the configured limit and the bytes already sent today
 */
internal class BandwidthLimitMessage(private val tracker: DailyUsage) : () -> String {
    /**
     * Reads both values at invocation time, so the message reflects usage when logged, not when
     * built.
     */
    override fun invoke(): String = "Bandwidth limit of ${tracker.limit} bytes reached, already sent ${tracker.sentToday} today"
}
