/*
 * A suspending action that first clears the replay's storage and then marks its replay state as
 * inactive.
 */
package app.replay

import com.amplitude.android.sessionreplay.SessionReplay

class StopReplayCoroutine(private val replay: SessionReplay) {
    suspend operator fun invoke() {
        replay.storage.clear()
        replay.replayState.isActive = false
    }
}
