/*
 * Base for filters that own a native instance and share the render-thread attachment of
 * GLContextResource. Subclasses pass in an instance that is already created.
 */
package com.linecorp.andromeda.render.egl;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.jni.NativeInstance;
import com.linecorp.andromeda.common.jni.NativeInstanceHolder;
import com.linecorp.andromeda.render.RenderLibrary;
import com.linecorp.andromeda.render.jni.RenderNativeInterface;

public abstract class GLFilter extends GLContextResource implements NativeInstanceHolder {
    /**
     * Fetched from RenderLibrary when each filter is created, before the subclass constructor body
     * runs.
     */
    final RenderNativeInterface nativeInterface = RenderLibrary.getNativeInterface();
    private final NativeInstance nativeInstance;

    GLFilter(@NonNull NativeInstance nativeInstance) {
        this.nativeInstance = nativeInstance;
    }

    @Override
    public final NativeInstance getNativeInstance() {
        return nativeInstance;
    }

    /**
     * Asks the attached render thread to draw again. With no thread attached, the call does
     * nothing.
     */
    public final void invalidate() {
        final GLRenderThread thread = getAttachedThread();
        if (thread != null) {
            thread.requestRender();
        }
    }
}
