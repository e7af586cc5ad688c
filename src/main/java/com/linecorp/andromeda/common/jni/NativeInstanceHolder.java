/*
 * Gives access to a native instance that may be absent. Compat reads its address and returns 0
 * when there is none.
 */
package com.linecorp.andromeda.common.jni;

import androidx.annotation.Nullable;

public interface NativeInstanceHolder {
    @Nullable
    NativeInstance getNativeInstance();

    class Compat {
        public static long getAddress(NativeInstanceHolder instanceHolder) {
            NativeInstance instance = instanceHolder.getNativeInstance();
            return (instance != null ? instance.address : 0);
        }
    }
}
