package com.amplitude.android.sessionreplay

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.Window
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A SessionReplay as an app makes it, recording every session. */
internal fun newReplay(sessionId: Long = 1234L, sampleRate: Double = 1.0, optOut: Boolean = false, serverUrl: String? = null) =
    SessionReplay(
        "api-key", RuntimeEnvironment.getApplication(), "device-1", sessionId, sampleRate, optOut,
        internalOptions = InternalOptions(serverUrl = serverUrl),
    )

/** Starts an activity showing [content] and lets its first frames be recorded. */
internal fun SessionReplay.showActivity(content: (Activity) -> View): Activity {
    val controller = Robolectric.buildActivity(Activity::class.java).create()
    controller.get().requestWindowFeature(Window.FEATURE_NO_TITLE)
    controller.get().setContentView(content(controller.get()))
    controller.start().resume().visible()
    settle()
    return controller.get()
}

/** Runs what the main thread and the background processor have queued. */
internal fun SessionReplay.settle() {
    shadowOf(Looper.getMainLooper()).idle()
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
