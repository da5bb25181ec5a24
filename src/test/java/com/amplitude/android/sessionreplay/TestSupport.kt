package com.amplitude.android.sessionreplay

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.Window
import com.amplitude.common.Logger
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** A SessionReplay as an app makes it, recording every session. */
internal fun newReplay(
    sessionId: Long = 1234L,
    sampleRate: Double = 1.0,
    optOut: Boolean = false,
    serverUrl: String? = null,
    logger: Logger? = null,
    dailyLimit: Int = 1_000_000,
    storageLimit: Long = 1_000_000,
) = SessionReplay(
    "api-key", RuntimeEnvironment.getApplication(), "device-1", sessionId, sampleRate, optOut, logger,
    internalOptions = InternalOptions(serverUrl = serverUrl), storageLimitBytes = storageLimit, dailyBandwidthLimitBytes = dailyLimit,
)

/** A logger that keeps every message, at every level. */
internal class ListLogger : Logger {
    // Tests read the list while other threads may add to it.
    val messages = CopyOnWriteArrayList<String>()
    // Starts at DEBUG so debug-only output is produced; a test sets INFO to check the opposite.
    override var logMode = Logger.LogMode.DEBUG
    override fun debug(message: String) { messages.add(message) }
    override fun info(message: String) { messages.add(message) }
    override fun warn(message: String) { messages.add(message) }
    override fun error(message: String) { messages.add(message) }
}

/** Waits, running the main looper, until [done] holds. */
internal fun waitFor(done: () -> Boolean) {
    // Ten seconds at most, so a condition that never holds fails rather than hangs.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Idling runs the work posted to the main thread; the sleep gives background threads time.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Starts an activity showing [content] and lets its first frames be recorded. */
internal fun SessionReplay.showActivity(content: (Activity) -> View): Activity {
    val controller = Robolectric.buildActivity(Activity::class.java).create()
    controller.get().requestWindowFeature(Window.FEATURE_NO_TITLE)
    controller.get().setContentView(content(controller.get()))
    // Making the activity visible gets its views laid out, so the first frames can be recorded.
    controller.start().resume().visible()
    settle()
    return controller.get()
}

/** Runs what the main thread and the background processor have queued. */
internal fun SessionReplay.settle() {
    shadowOf(Looper.getMainLooper()).idle()
    // Waiting on an empty task returns once the processor has reached it.
    backgroundProcessor.submit {}.get()
}

/** The events in the session's storage files, oldest file first. */
internal fun SessionReplay.storedEvents(): List<JSONObject> =
    storage.storageDirectory.listFiles()!!.map { it.name }
        .sortedBy { it.substringAfterLast('-').toInt() }
        .flatMap { storage.readEvents(it)!! }
        .map { JSONObject(it) }

/** The element nodes of a snapshot tree, depth first. */
internal fun JSONObject.elements(): List<JSONObject> =
    listOf(this) + (optJSONArray("childNodes")?.let { list -> (0 until list.length()).flatMap { list.getJSONObject(it).elements() } } ?: emptyList())
