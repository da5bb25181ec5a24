/*
 * Orders DurationStats from largest to smallest total duration when sorting.
 */
package app.media;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Compares DurationStats descending by totalDuration.
public final class DescendingByValueComparator implements Comparator<DurationStats> {

    @Override
    public final int compare(DurationStats a, DurationStats b) {
        // Comparing b before a reverses the order: totals 2.0 and 5.0 put 5.0 first.
        double totalDuration = b.getTotalDuration();
        double otherTotal = a.getTotalDuration();
        return ComparisonsKt.compareValues(
                totalDuration,
                otherTotal
        );
    }

}
