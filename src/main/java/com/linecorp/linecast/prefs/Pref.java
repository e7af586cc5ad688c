/*
 * Base for typed preferences: each keeps its storage key and, once constructed, sits in
 * PrefStore's registry under that key.
 */
package com.linecorp.linecast.prefs;

import androidx.annotation.NonNull;

public abstract class Pref {
    @NonNull
    protected final String key;

    Pref(@NonNull String key) {
        this.key = key;
        // every pref registers itself with the shared store
        PrefStore.getInstance().register(this);
    }

    @NonNull
    public final String getKey() {
        return key;
    }
}
