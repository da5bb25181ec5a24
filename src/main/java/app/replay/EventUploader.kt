/*
 * Uploads batches of SessionEvent lists on top of UploaderBase, which receives every constructor
 * argument except replay. uploadBatch recovers the session and event ids from the uri, attaches
 * serialized diagnostics, optionally logs the payload, and posts everything through the replay's
 * server client. It then adds the sent byte count to the replay's daily bandwidth tally and
 * persists that tally to storage.
 */
package app.replay

import app.events.SessionEvent
import app.hooks.DailyUsage
import app.hooks.HttpResponse
import app.hooks.UploaderBase
import app.media.LoggerWrapper
import com.amplitude.android.sessionreplay.Diagnostics
import com.amplitude.android.sessionreplay.SessionReplay
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import java.util.Date

internal class EventUploader(
    private val replay: SessionReplay,
    replayStorage: ReplayStorage,
    scope: CoroutineScope,
    storageDispatcher: CoroutineDispatcher,
    flushDispatcher: CoroutineDispatcher,
    networkDispatcher: CoroutineDispatcher,
    logger: LoggerWrapper,
    diagnostics: Diagnostics,
    bandwidthThrottler: DailyUsage,
) : UploaderBase<ArrayList<SessionEvent>>(replayStorage, scope, storageDispatcher, flushDispatcher, networkDispatcher, logger, diagnostics, bandwidthThrottler) {

    override fun uploadBatch(dataItems: ArrayList<SessionEvent>, uri: String): HttpResponse {
        // The uri ends with "<sessionId>-<eventId>"
        val segments = uri.split("-")
        // Only the last two "-" segments are used: "abc-42-7" gives sessionId 42 and eventId 7.
        // Fewer than two segments, or non-numeric ones, make these conversions throw.
        val lastIndex = segments.size - 1
        val sessionId = segments[lastIndex - 1].toLong()
        val eventId = segments[lastIndex].toInt()

        // A diagnostics serialization failure is logged and replaced with an empty string, so the
        // batch still uploads.
        val diagnostics = try {
            replay.diagnostics.toJsonAndClear(replay.gson)
        } catch (th: Throwable) {
            val message = "Error serializing diagnostics: $th"
            replay.sessionReplayLogger.errorWithStack(th) { message }
            ""
        }

        replay.sessionReplayLogger.debugLazy { "Uploading ${dataItems.size} rrweb events." }

        // Payloads are pretty-printed to the general logger only when internalOptions.logPayloads
        // is set.
        val loggerForPayloads = if (replay.internalOptions.logPayloads) replay.logger else null
        loggerForPayloads?.let { logger ->
            logger.debug(replay.prettyGson.toJson(dataItems))
        }

        val response = replay.sessionReplayServer.post(
            replay.getServerUrl(replay.serverZone),
            replay.apiKey,
            replay.deviceId,
            sessionId,
            eventId,
            dataItems,
            diagnostics,
            replay.context.packageName,
            replay.library,
            replay.sampleRate,
        )

        val bandwidthThrottler = replay.bandwidthThrottler
        val uploadedBytes = response.sentLength
        // Example: sentToday 500 for today plus a 200-byte upload gives 700. On a new day the
        // tally restarts at 200 and lastDate moves to today. Zero-byte responses leave the tally
        // untouched.
        if (bandwidthThrottler.active && uploadedBytes != 0) {
            val today = DailyUsage.DATE_FORMAT.format(Date())
            if (bandwidthThrottler.lastDate == today) {
                bandwidthThrottler.sentToday += uploadedBytes
            } else {
                bandwidthThrottler.sentToday = uploadedBytes
                bandwidthThrottler.lastDate = today
            }
            // Stored as "<date>|<bytes>"
            bandwidthThrottler.storage.writeString(
                "upload-history",
                "$today|${bandwidthThrottler.sentToday}",
            )
        }
        replay.sessionReplayLogger.debugLazy { "Uploaded ${dataItems.size} rrweb events, ${response.sentLength} bytes uploaded." }

        return response
    }
}
