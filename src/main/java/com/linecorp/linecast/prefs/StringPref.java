/*
 * Caches one string setting from PrefStore, using the empty string in place of null, so the cached
 * value is never null once set.
 */
package com.linecorp.linecast.prefs;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public final class StringPref extends PrefItem {
    private final @NonNull String defaultValue;
    private String cachedValue;

    public StringPref(@NonNull String key, String defaultValue) {
        super(key);
        // A null default and an empty default both become the empty string.
        this.defaultValue = TextUtils.isEmpty(defaultValue) ? "" : defaultValue;
    }

    public final String getCachedValue() {
        if (cachedValue != null) {
            return cachedValue;
        }

        String resultValue = PrefStore.getInstance().getString(key, defaultValue);
        cachedValue = resultValue;
        return resultValue;
    }

    public final void setCachedValue(String newValue) {
        // Null and empty are stored the same way. With nothing cached yet, TextUtils.equals(null,
        // "") is false, so the first set always writes.
        if (newValue == null) {
            newValue = "";
        }
        if (!TextUtils.equals(cachedValue, newValue)) {
            cachedValue = newValue;
            PrefStore.getInstance().putString(key, newValue);
        }
    }
}
