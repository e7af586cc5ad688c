/*
 * Caches one boolean setting in memory and saves it in PrefStore as the int 1 or 0.
 */
package com.linecorp.linecast.prefs;

import androidx.annotation.NonNull;

public final class BooleanPref extends PrefItem {
    private final boolean defaultValue;
    private Boolean cachedValue;

    public BooleanPref(@NonNull String key, boolean defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public final boolean getCachedValue() {
        if (cachedValue != null) {
            return cachedValue;
        }

        // Any stored number other than 1 reads as false. The first read caches the result, so
        // later reads skip the store.
        boolean resultValue = PrefStore.getInstance().getInt(key, defaultValue ? 1 : 0) == 1;
        cachedValue = resultValue;
        return resultValue;
    }

    public final void setCachedValue(boolean newValue) {
        // Writes only when the value changes or nothing is cached yet. The cache updates at once,
        // while the store write runs later on PrefStore's executor.
        if (cachedValue == null || cachedValue != newValue) {
            cachedValue = newValue;
            PrefStore.getInstance().putInt(key, newValue ? 1 : 0);
        }
    }
}
