/*
 * Attaches the session replay recorder to the decor view it is given, together with the window it
 * was constructed with.
 */
package app.replay

import android.view.View
import android.view.Window
import com.amplitude.android.sessionreplay.SessionReplay

class AttachWindowAction(private val replay: SessionReplay, private val window: Window) {
    operator fun invoke(decorView: View) {
        replay.attachToView(decorView, window)
    }
}
