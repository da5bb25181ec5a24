package com.amplitude.android.sessionreplay

/**
 * Options for debugging and testing.
 *
 * @property logPayloads log each uploaded payload, pretty-printed, at debug level
 * @property serverUrl ingestion URL to use instead of the server zone's
 */
data class InternalOptions(
    val logPayloads: Boolean = false,
    val serverUrl: String? = null,
)
