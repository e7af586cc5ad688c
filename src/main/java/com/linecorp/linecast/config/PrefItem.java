/*
 * Base for stored settings; constructing one registers it with PrefStore by key, and a later
 * object with the same key replaces the earlier entry.
 */
package com.linecorp.linecast.config;

import androidx.annotation.NonNull;

abstract public class PrefItem {
    @NonNull
    protected final String key;

    PrefItem(@NonNull String key) {
        this.key = key;
        //noinspection ThisEscapedInObjectConstruction
        PrefStore.getInstance().register(this);
    }

    @NonNull
    public final String getKey() {
        return key;
    }
}
