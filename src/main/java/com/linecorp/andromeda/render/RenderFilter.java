package com.linecorp.andromeda.render;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.andromeda.common.jni.NativeInstance;
import com.linecorp.andromeda.render.common.RenderTextureInfo;
import com.linecorp.andromeda.render.egl.GLFilter;
import com.linecorp.andromeda.render.egl.GLJavaFilter;
import com.linecorp.andromeda.render.egl.GLNativeFilter;

/**
 * Wraps a Java or native GL filter. The GL filter is null when the native library could not be
 * prepared, and the engine and outputs ignore such filters.
 */
public class RenderFilter {

    /**
     * GL resource callbacks of a filter.
     *
     * @see RenderFilter.Renderer
     */
    public interface RenderResource {

        /**
         * Called when filter resource is initialized.
         */
        void onInitGL();


        /**
         * Called when filter resource is released.
         * <p>
         * If used resource of FBO, these must be released.
         * </p>
         */
        void onReleaseGL();
    }

    /**
     * Filter drawn in Java code.
     *
     * @see RenderFilter.RenderResource
     */
    public interface Renderer extends RenderFilter.RenderResource {

        /**
         * @param sourceTexture source texture.
         * @return filtered texture.
         * @see RenderFilter.RenderResource
         * @see RenderTextureInfo
         */
        @NonNull
        RenderTextureInfo onDraw(@NonNull RenderTextureInfo sourceTexture);
    }

    @Nullable
    private final GLFilter filter;
    protected final NativeInstance nativeInstance;

    public RenderFilter(@NonNull Renderer renderer) {
        if (RenderLibrary.isNativePrepared()) {
            this.filter = new GLJavaFilter(renderer);
        } else {
            this.filter = null;
        }
        // A Java-drawn filter has no native instance.
        this.nativeInstance = null;
    }

    public RenderFilter(@Nullable NativeInstance nativeRenderer) {
        this(nativeRenderer, null);
    }

    public RenderFilter(@Nullable NativeInstance nativeRenderer, @Nullable RenderResource renderResource) {
        this.nativeInstance = nativeRenderer;
        if (RenderLibrary.isNativePrepared()) {
            // A null native renderer is passed on as address 0.
            this.filter = new GLNativeFilter(nativeRenderer != null ? nativeRenderer.address : 0, renderResource);
        } else {
            this.filter = null;
        }
    }

    @Nullable
    GLFilter getGLFilter() {
        return filter;
    }

    /**
     * Does nothing when no GL filter was created.
     */
    public void invalidate() {
        if (filter != null) {
            filter.invalidate();
        }
    }
}
