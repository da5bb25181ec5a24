/*
 * Returns a fixed log text announcing that session replay resumes once memory is no longer low.
 */
package app.replay

object LowMemoryResumeMessage {
    operator fun invoke(): Any {
        return "No longer in low memory state, resuming session replay"
    }
}
