package filter

import android.view.View
import app.events.ViewNode

/** Selects the simple class name of the view ("unknown" if it has none), or "none" if no view is supplied. */
val ViewClassNameSelector: (ViewNode?, View?) -> String = { node, view -> if (view != null) view::class.simpleName ?: "unknown" else "none" }
