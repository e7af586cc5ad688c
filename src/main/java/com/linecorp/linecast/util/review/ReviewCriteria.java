/*
 * Groups counters under one trigger type; the manager treats a criterion as met only when every
 * counter in it has reached its threshold.
 */
package com.linecorp.linecast.util.review;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ReviewCriteria {

    final List<ReviewCounter> counters = new ArrayList<>();
    final int type;

    public ReviewCriteria(
            int type,
            ReviewCounter... counters) {
        this.type = type;
        // With no counters the criterion counts as met, because an all() check over an empty list
        // is true.
        this.counters.addAll(Arrays.asList(counters));
    }
}
