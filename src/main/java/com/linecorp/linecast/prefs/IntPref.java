/*
 * Caches one int setting in memory, reading it from PrefStore once and writing it back only when
 * it changes.
 */
package com.linecorp.linecast.prefs;

import androidx.annotation.NonNull;

public final class IntPref extends PrefItem {
    private final int defaultValue;
    private Integer cachedValue;

    public IntPref(@NonNull String key, int defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public final int getCachedValue() {
        if (cachedValue != null) {
            return cachedValue;
        }

        int resultValue = PrefStore.getInstance().getInt(key, defaultValue);
        cachedValue = resultValue;
        return resultValue;
    }

    public final void setCachedValue(int newValue) {
        // cachedValue is unboxed for the comparison. The cache updates at once while the write
        // waits on PrefStore's executor, so reads see the new value before it is saved.
        if (cachedValue == null || cachedValue != newValue) {
            cachedValue = newValue;
            PrefStore.getInstance().putInt(key, newValue);
        }
    }
}
