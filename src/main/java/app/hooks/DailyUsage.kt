package app.hooks

import app.media.LoggerWrapper
import app.replay.ReplayStorage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Tracks the number of bytes sent during the current calendar day. The stored tally is restored
 * only when it was recorded today.
 *
 * @property limit maximum bytes allowed per day
 * @property storage storage holding the stored daily usage
 * @property logger diagnostics logger
 */
internal class DailyUsage(
    val limit: Int,
    val storage: ReplayStorage,
    private val logger: LoggerWrapper,
) : UploadLimiter {
    /**
     * Starts true for every new instance.
     */
    var active = true

    companion object {
        /**
         * SimpleDateFormat is not thread-safe; this shared instance is used from init and by the
         * uploader, one upload at a time.
         */
        val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
    /**
     * Stays 0 when nothing is stored, the date differs, or the count is unparsable.
     */
    var sentToday = 0
    var lastDate = ""

    init {
        val currentDate = DATE_FORMAT.format(Date())
        val storedDaily = storage.getUploadHistory()
        if (storedDaily != null) {
            // stored as "<date>|<bytes>"
            val parts = storedDaily.split(Regex("\\|"), 2)
            if (parts.isNotEmpty()) {
                lastDate = parts[0]
            }
            // A tally from an earlier day is dropped, e.g. "2000-01-01|500" read on another day
            // leaves 0.
            if (lastDate == currentDate && parts.size > 1) {
                sentToday = try {
                    parts[1].toInt()
                } catch (e: NumberFormatException) {
                    0
                }
            }
        }
    }

    override fun limitReached(): Boolean {
        if (!active || sentToday < limit) return false
        logger.debugLazy(BandwidthLimitMessage(this))
        return true
    }
}
