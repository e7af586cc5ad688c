/*
 * Base for review counters: a running count compared against a threshold, plus a type that selects
 * which events increment it.
 */
package com.linecorp.linecast.util.review;

import java.io.Serializable;

public abstract class ReviewCounter implements Serializable {

    int count;
    int threshold;

    public ReviewCounter(int threshold) {
        this.threshold = threshold;
    }

    public void increment() {
        count++;
    }

    /* package-access */ abstract int getType();
}
