package com.amplitude.android.sessionreplay.filter

import android.view.View
import app.events.ViewNode

/**
 * Filter interface for Session Replay View masking.
 */
interface ViewFilter {
    /**
     * Check if the view matches the filter condition.
     *
     * @param mobileViewNode the visited view node
     * @param view the View to be matched
     * @return true if matched. false otherwise
     */
    fun matches(mobileViewNode: ViewNode?, view: View?): Boolean

    /**
     * Chain the current filter with another filter in with a `or` relation. Returns a new filter.
     *
     * @param other the filter to be chained with, in a `or` relation
     * @return the new filter that represents the chained filter.
     */
    infix fun or(other: ViewFilter): ViewFilter
}
