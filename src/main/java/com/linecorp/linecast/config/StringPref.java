/*
 * Reads a string setting straight from the store's SharedPreferences and caches it; a null default
 * becomes the empty string, so getValue gives the empty string when nothing is stored.
 */
package com.linecorp.linecast.config;

import androidx.annotation.NonNull;

public final class StringPref extends PrefItem {
    private final String defaultValue;
    private String cachedValue = null;

    public StringPref(@NonNull String key, String defaultValue) {
        super(key);
        this.defaultValue = defaultValue == null ? "" : defaultValue;
    }

    public final String getValue() {
        if (cachedValue != null) {
            return cachedValue;
        }

        cachedValue = PrefStore.getInstance().preferences.getString(key, defaultValue);
        return cachedValue;
    }
}
