/*
 * Tracks which gauge milestone bands, 40–50 and 80–90, are still pending, so each band fires at
 * most once per instance. The constructor drops bands the starting gauge has already reached, and
 * reach reports and consumes the first pending band that contains a new gauge value.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import java.util.ArrayList;
import java.util.List;

public final class PledgeMilestones {
    public static MilestoneRange[] ranges = {
            new MilestoneRange(40, 50),
            new MilestoneRange(80, 90),
    };

    private final List<MilestoneRange> remaining = new ArrayList<>();

    /**
     * A band counts as already reached when the gauge is at or above its min, so starting at 45
     * leaves only 80–90 pending.
     */
    public PledgeMilestones(int gauge) {
        for (MilestoneRange range : ranges) {
            if (!(gauge >= range.min)) {
                remaining.add(range);
            }
        }
    }

    /**
     * Starting from 0: reach(45) is true, reach(47) is false, reach(85) is true. A jump from 30
     * straight to 95 lands in no band, returns false, and leaves both bands pending. Removing
     * inside the loop works only because the method returns at once.
     */
    public final boolean reach(int gauge) {
        for (MilestoneRange range : remaining) {
            if (range.contains(gauge)) {
                remaining.remove(range);
                return true;
            }
        }
        return false;
    }

    public static final class MilestoneRange {
        final int min;

        private final int max;

        public MilestoneRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Both ends are inclusive, so 40 and 50 both fall inside 40–50.
         */
        public final boolean contains(int value) {
            return min <= value && value <= max;
        }
    }
}
