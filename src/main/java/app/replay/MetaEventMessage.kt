/*
 * Builds the log text for a created meta event, serializing the event to JSON with the replay's
 * Gson instance.
 */
package app.replay

import app.events.MetaEvent
import com.amplitude.android.sessionreplay.SessionReplay

class MetaEventMessage(private val replay: SessionReplay, private val metaEvent: MetaEvent) {
    operator fun invoke(): Any {
        return "Created meta event ${replay.gson.toJson(metaEvent)}"
    }
}
