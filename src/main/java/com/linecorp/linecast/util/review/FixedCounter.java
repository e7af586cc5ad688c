/*
 * A FIXED-type counter with threshold five; this class neither loads nor stores its count, so it
 * starts at zero.
 */
package com.linecorp.linecast.util.review;

public final class FixedCounter extends ReviewCounter {
    public FixedCounter() {
        super(5);
    }

    @Override
    final int getType() {
        return ReviewEvents.FIXED;
    }
}
