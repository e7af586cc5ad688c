/*
 * Keeps named boolean flags in a public map. setFlag replaces any earlier value stored under the
 * same name.
 */
package com.linecorp.linecast.flags;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class FlagStore {
    @NonNull
    public HashMap<String, Boolean> flags = new HashMap<>();

    public final void setFlag(@NonNull String flag, boolean enabled) {
        this.flags.put(flag, Boolean.valueOf(enabled));
    }
}
