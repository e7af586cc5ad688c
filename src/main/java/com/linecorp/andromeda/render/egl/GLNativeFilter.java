/*
 * Wraps an existing native filter handle, with an optional Java resource whose GL lifecycle is
 * tied to the native one.
 */
package com.linecorp.andromeda.render.egl;

import androidx.annotation.Nullable;

import com.linecorp.andromeda.render.RenderFilter;
import com.linecorp.andromeda.render.RenderLibrary;

public final class GLNativeFilter extends GLFilter {
    @Nullable
    private final RenderFilter.RenderResource resource;

    public GLNativeFilter(long nativeFilter, @Nullable RenderFilter.RenderResource resource) {
        // The factory receives the raw filter handle; resource may be null.
        super(RenderLibrary.getNativeInterface().getInstanceFactory().create(GLNativeFilter.class, nativeFilter));
        this.resource = resource;
    }

    @Override
    protected final void onInitGLResource() {
        // The Java resource is set up before the native side hears of GL creation.
        if (resource != null) {
            resource.onInitGL();
        }
        nativeInterface.getEGLInterface().rendererOnGLCreated(getNativeInstance().address);
    }

    @Override
    protected final void onReleaseGLResource() {
        // Teardown runs in reverse order: the native side is released first, then the Java
        // resource.
        nativeInterface.getEGLInterface().rendererOnGLDestroyed(getNativeInstance().address);
        if (resource != null) {
            resource.onReleaseGL();
        }
    }
}
