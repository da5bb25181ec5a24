/*
 * Accumulates per-frame capture durations and distinct error keys, then serializes them with Gson
 * and resets. The two counters are @Transient, so only captureMs and errorMessages reach the JSON.
 * toJsonAndClear first replaces captureMs with the single average, then serializes, then clears
 * all state.
 */
package com.amplitude.android.sessionreplay

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

data class Diagnostics(
    @Transient
    var totalFramesCaptured: Int = 0,
    @Transient
    var totalCaptureTime: Long = 0L,
    @SerializedName("captureMs")
    var captureMs: MutableList<Long> = mutableListOf(),
    @SerializedName("errorMessages")
    var errorMessages: MutableSet<String> = mutableSetOf(),
) {
    private fun clear() {
        errorMessages.clear()
        captureMs.clear()
        totalCaptureTime = 0L
        totalFramesCaptured = 0
    }

    private fun computeCaptureMs() {
        if (totalFramesCaptured == 0) return
        // Integer division truncates, so frames of 10, 20 and 31 ms give 61 / 3, stored as [20].
        captureMs = mutableListOf(totalCaptureTime / totalFramesCaptured)
    }

    fun trackCaptureMs(captureMs: Long) {
        totalFramesCaptured++
        totalCaptureTime += captureMs
    }

    fun toJsonAndClear(gson: Gson): String {
        computeCaptureMs()
        return gson.toJson(this)
            .also { clear() }
    }

    fun trackError(
        throwable: Throwable,
        source: String,
    ) {
        // The key is the class name, "_", then source, so repeats of the same pair collapse in the
        // set.
        runCatching { errorMessages.add(throwable.javaClass.name + '_' + source) }
    }
}
