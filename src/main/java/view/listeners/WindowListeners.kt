package view.listeners

import android.view.ViewTreeObserver
import android.view.Window
import curtains.OnTouchEventListener

/**
 * Per-window touch and drawing listeners.
 */
internal class WindowListeners(
    val drawListener: ViewTreeObserver.OnPreDrawListener,
    val layoutListener: ViewTreeObserver.OnGlobalLayoutListener,
    val touchListener: OnTouchEventListener,
    val window: Window,
)
