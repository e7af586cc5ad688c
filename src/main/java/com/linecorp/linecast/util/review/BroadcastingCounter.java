/*
 * Counts finished broadcasts toward the review prompt with a threshold of three; the count is read
 * from preferences when constructed and saved after every increment, so it persists across runs.
 */
package com.linecorp.linecast.util.review;

import com.linecorp.linecast.util.AppPreferences;

public final class BroadcastingCounter extends ReviewCounter {

    private AppPreferences preferences;

    public BroadcastingCounter(AppPreferences preferences) {
        super(3);
        count = preferences.preferences.getInt("key.BroadcastingCount", 0);
        this.preferences = preferences;
    }

    @Override
    public final void increment() {
        super.increment();
        preferences.preferences.edit().putInt("key.BroadcastingCount", count).apply();
    }

    @Override
    final int getType() {
        return ReviewEvents.BROADCASTING;
    }
}
