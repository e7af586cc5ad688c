/*
 * Static name-to-object registry that native code reads through the private get; set replaces any
 * earlier object under the same name, and an unknown name yields null.
 */
package com.linecorp.yuki.effect.android;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public class JNIObjectPool {
    private static HashMap<String, Object> mJniObjects = new HashMap<String, Object>();

    public static void set(String name, Object obj) {
        mJniObjects.put(name, obj);
    }

    //Called from native code
    @Keep
    private static Object get(String name) {
        new String();
        if (mJniObjects.containsKey(name))
            return mJniObjects.get(name);
        else
            return null;
    }
}
