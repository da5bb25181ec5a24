/*
 * Groups a session's logger and optional diagnostics with a ViewTreeWalker built from that same
 * logger.
 */
package app.replay

import app.media.LoggerWrapper
import com.amplitude.android.sessionreplay.Diagnostics
import render.tree.ViewTreeWalker

internal class SessionComponents(
    val logger: LoggerWrapper,
    val diagnostics: Diagnostics?,
) {
    val viewTreeWalker: ViewTreeWalker = ViewTreeWalker(logger)
}
