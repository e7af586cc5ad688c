/*
 * Creates a native instance keyed by another holder's class and exposes it together with the
 * render native interface that the holder can use to operate on it.
 */
package com.linecorp.andromeda.render.jni;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.jni.NativeInstance;
import com.linecorp.andromeda.common.jni.NativeInstanceHolder;
import com.linecorp.andromeda.render.RenderLibrary;

public final class RenderNativeBaseDelegate implements NativeInstanceHolder {

    @NonNull
    private final RenderNativeInterface nativeInterface = RenderLibrary.getNativeInterface();

    @NonNull
    private final NativeInstance nativeInstance;

    public RenderNativeBaseDelegate(@NonNull NativeInstanceHolder holder, Object... args) {
        // The holder's class, not this delegate's, is passed so the factory's exact-class branches
        // match; in RenderNativeInstanceFactory the delegate class itself would fall through to
        // address 0.
        this.nativeInstance = nativeInterface.getInstanceFactory().create(holder.getClass(), args);
    }

    @NonNull
    @Override
    public final NativeInstance getNativeInstance() {
        return nativeInstance;
    }

    @NonNull
    public final RenderNativeInterface getNativeInterface() {
        return nativeInterface;
    }
}
