/*
 * Lazily creates one native object per holder on first access and registers it with
 * NativeInstanceManager, so the deleter supplied by the subclass frees it later. Subclasses supply
 * both the allocation and the deleter.
 */
package com.linecorp.andromeda.common.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AbstractNativeInstanceHolder implements NativeInstanceHolder {
    @Nullable
    private NativeInstance nativeInstance = null;

    @Nullable
    @Override
    public final NativeInstance getNativeInstance() {
        // Double-checked under the holder's lock so that concurrent first calls allocate only
        // once. A zero address leaves the field null, so the next call tries the allocation again.
        if (nativeInstance == null) {
            synchronized (this) {
                if (nativeInstance == null) {
                    long addr = newNativeInstance();
                    if (addr != 0) {
                        nativeInstance = new NativeInstance(addr, getClass());
                        NativeInstanceManager.startMonitorLifeCycle(nativeInstance, getDeleter());
                    }
                }
            }
        }
        return nativeInstance;
    }

    public final long getNativeInstanceAddress() {
        NativeInstance instance = getNativeInstance();
        // Zero when allocation failed.
        return (instance != null ? instance.address : 0);
    }

    protected abstract long newNativeInstance();

    @NonNull
    protected abstract NativeInstanceDeleter getDeleter();
}
