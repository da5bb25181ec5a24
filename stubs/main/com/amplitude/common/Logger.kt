// Stand-in for the maker's common logging interface, which can't be had here: only the members that
// this library calls. An app hands in its own implementation.
package com.amplitude.common

interface Logger {
    /**
     * Levels in order; a logger prints a message whose level is at or above its mode.
     */
    enum class LogMode { DEBUG, INFO, ERROR }

    var logMode: LogMode

    fun debug(message: String)

    fun info(message: String)

    fun warn(message: String)

    fun error(message: String)
}
