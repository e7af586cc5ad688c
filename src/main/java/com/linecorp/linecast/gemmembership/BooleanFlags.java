/*
 * Keeps named boolean flags in a public map; setFlag adds a name or overwrites its earlier value.
 */
package com.linecorp.linecast.gemmembership;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class BooleanFlags {

    @NonNull
    public HashMap<String, Boolean> flags = new HashMap<>();

    public final void setFlag(@NonNull String flag, boolean value) {
        flags.put(flag, value);
    }
}
