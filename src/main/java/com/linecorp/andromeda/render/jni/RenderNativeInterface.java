/*
 * Immutable pair of the factory that creates and deletes native instances and the EGL binding that
 * operates on them; the package-private constructor means only this package builds one, as
 * RenderSharedLibrary does for both its real and mock interfaces.
 */
package com.linecorp.andromeda.render.jni;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.jni.NativeInstanceFactory;
import com.linecorp.andromeda.common.jni.NativeInterface;
import com.linecorp.andromeda.render.egl.EGLNativeInterface;

public final class RenderNativeInterface implements NativeInterface {

    private final NativeInstanceFactory factory;

    private final EGLNativeInterface eglNativeInterface;

    RenderNativeInterface(@NonNull NativeInstanceFactory factory, @NonNull EGLNativeInterface eglNativeInterface) {
        this.factory = factory;
        this.eglNativeInterface = eglNativeInterface;
    }

    @NonNull
    public NativeInstanceFactory getInstanceFactory() {
        return factory;
    }

    @NonNull
    public EGLNativeInterface getEGLInterface() {
        return eglNativeInterface;
    }
}
