/*
 * Holds a running total, peak and count per key; count starts at one.
 */
package app.media

internal class DurationStats(
    val key: String,
    var totalDuration: Long,
    var maxDuration: Long,
) {
    var count = 1
}
