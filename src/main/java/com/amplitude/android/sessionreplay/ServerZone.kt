package com.amplitude.android.sessionreplay

/**
 * Where the ingestion server of a project's data lives; each zone has its own endpoint.
 */
enum class ServerZone(val url: String) {
    /**
     * getServerUrl uses these only when InternalOptions.serverUrl is null.
     */
    US("https://replay.us.example.com/sessions/v2/track"),
    EU("https://replay.eu.example.com/sessions/v2/track"),
}
