/*
 * Registers its key with PrefStore but holds a fixed duration of 30000 ms.
 */
package com.linecorp.linecast.config;

import androidx.annotation.NonNull;

public final class DurationPref extends PrefItem {
    private final long durationMs;

    public DurationPref(@NonNull String key) {
        super(key);
        this.durationMs = 30 * 1000;
    }
}
