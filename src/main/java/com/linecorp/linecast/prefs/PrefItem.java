/*
 * Base for keyed settings. Each instance registers itself with the PrefStore singleton when
 * constructed, so the store's item map must already exist.
 */
package com.linecorp.linecast.prefs;

import androidx.annotation.NonNull;

public abstract class PrefItem {
    @NonNull
    protected final String key;

    PrefItem(@NonNull String key) {
        this.key = key;
        PrefStore.getInstance().register(this);
    }

    @NonNull
    public final String getKey() {
        return key;
    }
}
