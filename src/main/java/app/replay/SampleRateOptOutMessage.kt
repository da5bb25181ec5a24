/*
 * Builds the log text saying that the current session is opted out of recording because of the
 * sample rate.
 */
package app.replay

import com.amplitude.android.sessionreplay.SessionReplay

class SampleRateOptOutMessage(private val replay: SessionReplay) {
    operator fun invoke(): Any {
        return "Opting session ${replay.sessionId} out of recording due to sample rate."
    }
}
