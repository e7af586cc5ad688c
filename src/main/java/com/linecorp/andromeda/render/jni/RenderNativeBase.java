/*
 * Gives each subclass a native counterpart at construction by asking the render library's instance
 * factory to build one for its class and arguments.
 */
package com.linecorp.andromeda.render.jni;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.jni.NativeInstance;
import com.linecorp.andromeda.common.jni.NativeInstanceHolder;
import com.linecorp.andromeda.render.RenderLibrary;

public class RenderNativeBase implements NativeInstanceHolder {

    @NonNull
    protected final RenderNativeInterface nativeInterface = RenderLibrary.getNativeInterface();

    @NonNull
    private final NativeInstance nativeInstance;

    public RenderNativeBase(Object... args) {
        // getClass() yields the runtime subclass, so the factory's exact-class checks see the
        // concrete class rather than RenderNativeBase; nativeInterface is already set because
        // field initializers run before this body.
        this.nativeInstance = nativeInterface.getInstanceFactory().create(this.getClass(), args);
    }

    @NonNull
    @Override
    public final NativeInstance getNativeInstance() {
        return nativeInstance;
    }
}
