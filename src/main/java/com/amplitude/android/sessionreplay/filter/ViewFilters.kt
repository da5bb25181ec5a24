package com.amplitude.android.sessionreplay.filter

import android.view.View
import app.events.ViewNode
import filter.AllowAllViewFilter
import filter.BlockAllViewFilter
import filter.RegexViewFilter
import filter.ViewClassNameSelector

/**
 * Built-in view filters.
 */
object ViewFilters {
    /**
     * Represents the filter that allows all views.
     */
    val NoFilter: ViewFilter = AllowAllViewFilter

    /**
     * Represents the filter that blocks all views.
     */
    val AllFilter: ViewFilter = BlockAllViewFilter

    /**
     * Represents the filter that blocks image views.
     *
     * If you only need filtering classes matching a specific classes, consider
     * using [ViewClassNameRegexListFilter] instead.
     */
    fun ImageViewFilter(): ViewFilter = filter.ImageViewFilter

    /**
     * Regex list filter that using a [getViewValue] to retrieve the view
     * property for comparison.
     *
     * @param regexList a set of regexes to match the property acquired by [getViewValue]
     * @param getViewValue the function that retrieves the property of a View
     * @return a filter comparing the property of a View instance
     */
    fun RegexListFilter(
        regexList: Set<String>,
        getViewValue: (ViewNode?, View?) -> String,
    ): ViewFilter =
        RegexViewFilter(regexList.joinToString("|").toRegex(), getViewValue)

    /**
     * Regex list filter that matches the class name.
     *
     * @param regexList a set of regexes to match the class names
     * @return a filter comparing the class name of a View instance
     */
    fun ViewClassNameRegexListFilter(regexList: Set<String>): ViewFilter =
        RegexListFilter(regexList, ViewClassNameSelector)
}
