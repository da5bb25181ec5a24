// Example: the host app's part, played under Robolectric. It starts the ingestion server's stand-in,
// records an activity, touches it, flushes, and prints what the server received.
// Run it with:  mvn -q test -Dtest=UploadExample
package example

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.amplitude.android.sessionreplay.InternalOptions
import com.amplitude.android.sessionreplay.SessionReplay
import com.amplitude.common.Logger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.IngestionServer

/**
 * Runs under Robolectric, so the activity, views and main looper are simulated in the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class UploadExample {
    /**
     * Prints each message with its level, so the replay's log shows in the test output.
     */
    private object PrintLogger : Logger {
        override var logMode = Logger.LogMode.INFO
        override fun debug(message: String) = println("[debug] $message")
        override fun info(message: String) = println("[info] $message")
        override fun warn(message: String) = println("[warn] $message")
        override fun error(message: String) = println("[error] $message")
    }

    @Test
    fun run() = IngestionServer().use { server ->
        val replay = SessionReplay(
            apiKey = "example-api-key",
            context = RuntimeEnvironment.getApplication(),
            deviceId = "example-device",
            sessionId = System.currentTimeMillis(),
            sampleRate = 1.0,
            logger = PrintLogger,
            internalOptions = InternalOptions(serverUrl = server.url),
        )
        // Only created here, so the content view exists before resume attaches the replay to the
        // decor view.
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val activity = controller.get()
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply { text = "Hello, replay" })
            addView(Button(activity).apply { text = "Tap me" })
        })
        // resume fires the replay's onActivityResumed, which attaches to the window's decor view.
        controller.start().resume().visible()
        idle()

        // All three events share this down time: they come 0, 20 and 40 ms after it, at x 40, 50
        // and 60, with y 120.
        val down = SystemClock.uptimeMillis()
        for ((step, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20L, action, 40f + step * 10, 120f, 0))
        }
        idle()
        // The upload runs on background threads, so the loop below waits for it.
        replay.flush()
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, idling the looper each pass, until the server has recorded a
        // request.
        while (server.received.isEmpty() && System.currentTimeMillis() < end) idle()

        println("The server received ${server.received.size} request(s):")
        for (batch in server.received) {
            println("  session ${batch.sessionId}, device ${batch.deviceId}, seq ${batch.seqNumber}, ${batch.clientHeaders["X-client-library"]}")
            for (event in batch.events) {
                val data = event.getAsJsonObject("data")
                // 4 is meta and 2 a full snapshot; otherwise the source tells incremental kinds
                // apart: 0 mutation, 2 a touch interaction, 6 touch moves.
                val kind = when (event.get("type").asInt) {
                    4 -> "meta"
                    2 -> "full snapshot"
                    else -> when (data.get("source")?.asInt) {
                        0 -> "mutation"
                        2 -> "touch (type ${data.get("type").asInt})"
                        6 -> "touch move"
                        else -> "incremental"
                    }
                }
                println("    event type ${event.get("type").asInt}: $kind")
            }
        }
    }

    /**
     * Runs the tasks queued on the main looper, then sleeps so the background threads can catch
     * up.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(200)
    }
}
