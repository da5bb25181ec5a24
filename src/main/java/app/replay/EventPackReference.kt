/*
 * Adapts EventCompressor.pack into a function value from SessionEvent to String.
 */
package app.replay

import app.events.SessionEvent

internal class EventPackReference(private val receiver: EventCompressor) : (SessionEvent) -> String {
    override fun invoke(event: SessionEvent): String {
        return receiver.pack(event)
    }
}
