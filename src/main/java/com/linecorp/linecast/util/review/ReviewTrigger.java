/*
 * Integer ids for the points at which a review prompt may be requested; criteria types and
 * requestPrompt are compared against them.
 */
package com.linecorp.linecast.util.review;

public final class ReviewTrigger {
    public static final int LAUNCH = 1;
    public static final int RESUME = 2;

    private static final int[] VALUES = new int[]{LAUNCH, RESUME};

    protected ReviewTrigger() {
    }
}
