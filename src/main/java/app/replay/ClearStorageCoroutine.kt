/*
 * A suspending action that clears the session replay's storage when it is invoked.
 */
package app.replay

import com.amplitude.android.sessionreplay.SessionReplay

class ClearStorageCoroutine(private val replay: SessionReplay) {
    suspend operator fun invoke() {
        replay.storage.clear()
    }
}
