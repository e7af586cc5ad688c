/*
 * Resource whose native instance is created at construction by the instance factory. The GL
 * lifecycle hooks pass its address to rendererOnGLCreated and rendererOnGLDestroyed.
 */
package com.linecorp.andromeda.render.egl;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.jni.NativeInstance;
import com.linecorp.andromeda.common.jni.NativeInstanceHolder;
import com.linecorp.andromeda.render.RenderLibrary;
import com.linecorp.andromeda.render.jni.RenderNativeInterface;

class GLNativeContextResource extends GLContextResource implements NativeInstanceHolder {
    @NonNull
    final RenderNativeInterface nativeInterface;
    @NonNull
    private final NativeInstance nativeInstance;

    GLNativeContextResource(Object... args) {
        nativeInterface = RenderLibrary.getNativeInterface();
        // getClass() gives the runtime subclass, so the factory receives the concrete type
        // together with the constructor arguments.
        nativeInstance = nativeInterface.getInstanceFactory().create(getClass(), args);
    }

    /**
     * Overrides must call super, or the native side is never told that GL was created.
     */
    @CallSuper
    @Override
    protected void onInitGLResource() {
        nativeInterface.getEGLInterface().rendererOnGLCreated(getNativeInstance().address);
    }

    /**
     * Overrides must call super, or the native side is never told that GL is gone.
     */
    @CallSuper
    @Override
    protected void onReleaseGLResource() {
        nativeInterface.getEGLInterface().rendererOnGLDestroyed(getNativeInstance().address);
    }

    @NonNull
    @Override
    public final NativeInstance getNativeInstance() {
        return nativeInstance;
    }

    @Override
    public String toString() {
        return "GLNativeContextResource(" + getNativeInstance() + ")";
    }
}
