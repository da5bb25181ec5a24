/*
 * Wraps one SessionReplay's eventToJson as a function value turning each SessionEvent into a JSON
 * string.
 */
package app.replay

import app.events.SessionEvent
import com.amplitude.android.sessionreplay.SessionReplay

internal class EventToJsonReference(private val receiver: SessionReplay) : (SessionEvent) -> String {
    override fun invoke(event: SessionEvent): String {
        return receiver.eventToJson(event)
    }
}
