package com.linecorp.linecast.util.review;

/**
 * Counter types: ReviewCounter.getType values that ReviewPromptManager.incrementCounters matches
 * against the event it is given.
 */
public final class ReviewEvents {
    public static final int FIXED = 0;
    public static final int APP_LAUNCH = 1;
    public static final int BROADCASTING = 2;

    private ReviewEvents() {
    }

    /** A love (heart) tap in the player. */
    public static final int LOVE = 3;
}
