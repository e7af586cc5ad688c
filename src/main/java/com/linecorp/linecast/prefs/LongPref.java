/*
 * Caches one long setting in memory, loading it from PrefStore on first read and saving it only
 * when it changes.
 */
package com.linecorp.linecast.prefs;

import androidx.annotation.NonNull;

public final class LongPref extends PrefItem {
    private final long defaultValue;
    private Long cachedValue;

    public LongPref(@NonNull String key, long defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public final long getCachedValue() {
        if (cachedValue != null) {
            return cachedValue;
        }

        long resultValue = PrefStore.getInstance().getLong(key, defaultValue);
        cachedValue = resultValue;
        return resultValue;
    }

    public final void setCachedValue(long newValue) {
        // A first set with nothing cached always writes, even if the store already holds that
        // number. The write runs later on PrefStore's executor.
        if (cachedValue == null || cachedValue != newValue) {
            cachedValue = newValue;
            PrefStore.getInstance().putLong(key, newValue);
        }
    }
}
