/*
 * Stores values in a public HashMap with string keys; getValue looks up a long key by its decimal
 * string while holding the map's lock.
 */
package com.linecorp.yuki.content.android.util;

import java.util.HashMap;

public class KeyedCache<T> {
    public HashMap<String, T> cache;

    public KeyedCache() {
        this.cache = new HashMap<>();
    }

    protected final T getValue(long key) {
        T retval;
        synchronized (this.cache) {
            retval = this.cache.get(String.valueOf(key));
        }
        return retval;
    }
}
