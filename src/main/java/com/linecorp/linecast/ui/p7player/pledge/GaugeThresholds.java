/*
 * Tracks which gauge bands have not yet been reported. The constructor keeps only the entries of
 * ranges whose min is above the starting gauge. Each consume call then drops and reports the first
 * pending band that contains the new gauge, so a band fires at most once per instance. For
 * example, starting at 30 and calling consume(45) returns true, but a later consume(47) returns
 * false.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import java.util.ArrayList;
import java.util.List;

public final class GaugeThresholds {

    private final List<GaugeRange> pending = new ArrayList<>();

    public GaugeThresholds(int gauge) {
        // Only ranges that start above the initial gauge are still pending
        for (GaugeRange range : ranges) {
            if (gauge < range.min) {
                pending.add(range);
            }
        }
    }

    public final boolean consume(int gauge) {
        for (GaugeRange range : pending) {
            if (range.contains(gauge)) {
                // Removing and returning straight away ends the loop before the iterator runs
                // again, so changing the list here cannot throw ConcurrentModificationException.
                pending.remove(range);
                return true;
            }
        }

        return false;
    }

    public static GaugeRange[] ranges = new GaugeRange[] {
            new GaugeRange(40, 50),
            new GaugeRange(80, 90),
    };

    public static final class GaugeRange {
        final int min;
        private final int max;

        public GaugeRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public final boolean contains(int gauge) {
            return min <= gauge && gauge <= max;
        }

    }
}
