/*
 * Counts app launches toward the review prompt with a threshold of five, starting from the count
 * stored in preferences and writing each new count back after every increment.
 */
package com.linecorp.linecast.util.review;

import com.linecorp.linecast.util.AppPreferences;

public final class AppLaunchCounter extends ReviewCounter {

    private AppPreferences preferences;

    public AppLaunchCounter(AppPreferences preferences) {
        super(5);
        count = preferences.preferences.getInt("key.AppLaunchCount", 0);
        this.preferences = preferences;
    }

    @Override
    public final void increment() {
        super.increment();
        preferences.preferences.edit().putInt("key.AppLaunchCount", count).apply();
    }

    @Override
    final int getType() {
        return ReviewEvents.APP_LAUNCH;
    }
}
