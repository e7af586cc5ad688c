/*
 * Reads a boolean setting from PrefStore, where it is stored as an int with 1 for true, and caches
 * it after the first read. Any stored int other than 1 reads as false.
 */
package com.linecorp.linecast.config;

import androidx.annotation.NonNull;

public final class BooleanPref extends PrefItem {
    private final boolean defaultValue;
    private Boolean cachedValue = null;

    public BooleanPref(@NonNull String key, boolean defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public final boolean getValue() {
        if (cachedValue != null) {
            return cachedValue;
        }

        cachedValue = PrefStore.getInstance().getInt(key, defaultValue ? 1 : 0) == 1;
        return cachedValue;
    }

    /**
     * The name most callers read the flag by.
     */
    public final boolean isEnabled() {
        return getValue();
    }

    public final void resetValue() {
        // Writes only when the cache is unset or true, so a cached false skips the store write.
        if (cachedValue == null || cachedValue) {
            cachedValue = false;
            PrefStore.getInstance().putInt2(key, 0);
        }
    }
}
