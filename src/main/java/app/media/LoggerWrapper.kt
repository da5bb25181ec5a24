/*
 * Forwards each logging call to an optional delegate and does nothing when the delegate is null.
 * The lazy variants run their message lambda only after isEnabled confirms the level.
 * errorWithStack logs the throwable's stack trace as a second, separate error entry.
 */
package app.media

import com.amplitude.common.Logger

/**
 * Thin wrapper around the Amplitude [Logger] that provides lazy-evaluation
 * overloads for debug, info and error messages to avoid expensive string construction
 * when the log level would filter them out anyway.
 */
internal class LoggerWrapper(private val delegate: Logger?) : Logger {

    fun debugLazy(message: () -> Any) {
        if (delegate != null && isEnabled(Logger.LogMode.DEBUG)) {
            debug(message().toString())
        }
    }

    /**
     * Reports INFO when there is no delegate, and setting it then has no effect.
     */
    override var logMode: Logger.LogMode
        get() = delegate?.logMode ?: Logger.LogMode.INFO
        set(value) {
            delegate?.logMode = value
        }

    override fun debug(message: String) {
        delegate?.debug(message)
    }

    fun errorLazy(message: () -> Any) {
        if (delegate != null && isEnabled(Logger.LogMode.ERROR)) {
            delegate.error(message().toString())
        }
    }

    override fun error(message: String) {
        delegate?.error(message)
    }

    fun errorWithStack(throwable: Throwable, message: () -> Any) {
        if (delegate != null && isEnabled(Logger.LogMode.ERROR)) {
            delegate.error(message().toString())
            delegate.error(throwable.stackTraceToString())
        }
    }

    fun infoLazy(message: () -> Any) {
        if (delegate != null && isEnabled(Logger.LogMode.INFO)) {
            info(message().toString())
        }
    }

    override fun info(message: String) {
        delegate?.info(message)
    }

    override fun warn(message: String) {
        delegate?.warn(message)
    }

    /**
     * Compares enum order, so it is true when the delegate's mode is at or below the requested one
     * and false without a delegate.
     */
    fun isEnabled(logMode: Logger.LogMode): Boolean {
        return delegate != null && delegate.logMode <= logMode
    }
}
