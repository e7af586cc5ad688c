/*
 * Reads an int setting from PrefStore, falling back to a default, and caches it after the first
 * read.
 */
package com.linecorp.linecast.config;

import androidx.annotation.NonNull;

public final class IntPref extends PrefItem {
    private final int defaultValue;
    private Integer cachedValue = null;

    public IntPref(@NonNull String key, int defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public final int getValue() {
        if (cachedValue != null) {
            return cachedValue;
        }

        cachedValue = PrefStore.getInstance().getInt(key, defaultValue);
        return cachedValue;
    }

    public final void setValue(int val) {
        // Skips the write when the cache already equals val; the write is queued on the store's
        // executor, so the cache changes before the stored value does.
        if (cachedValue == null || cachedValue != val) {
            cachedValue = val;
            PrefStore.getInstance().putInt2(key, val);
        }
    }
}
