/*
 * Keeps objects in one static map under string keys: set stores or replaces a value, and the
 * private get returns it, or null for an unknown key.
 */
package com.linecorp.yuki.base.android;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public class JNIObjectPool {
    private static HashMap<String, Object> mJniObjects = new HashMap<>();

    public static void set(String key, Object obj) {
        mJniObjects.put(key, obj);
    }

    @Keep
    private static Object get(String key) {
        return mJniObjects.containsKey(key) ? mJniObjects.get(key) : null;
    }
}
