/*
 * Holds entries keyed by the decimal string of a numeric id; getById looks up String.valueOf(id)
 * while holding the lock on the map itself.
 */
package com.linecorp.yuki.effect.android.util;

import java.util.HashMap;

public class IdCache<T> {
    public HashMap<String, T> entries = new HashMap<>();

    protected final T getById(long id) {
        T entry;
        synchronized (this.entries) {
            entry = this.entries.get(String.valueOf(id));
        }
        return entry;
    }
}
