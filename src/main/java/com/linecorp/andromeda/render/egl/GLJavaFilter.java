/*
 * Runs a filter written in Java. GL init and release are forwarded to the RenderFilter.Renderer,
 * and draw turns its raw arguments into a RenderTextureInfo for that renderer.
 */
package com.linecorp.andromeda.render.egl;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.render.RenderFilter;
import com.linecorp.andromeda.render.RenderLibrary;
import com.linecorp.andromeda.render.common.RenderRotation;
import com.linecorp.andromeda.render.common.RenderTextureInfo;

public final class GLJavaFilter extends GLFilter {
    private final RenderFilter.Renderer renderer;

    public GLJavaFilter(@NonNull RenderFilter.Renderer renderer) {
        // The native instance is created from the renderer before this.renderer is assigned.
        super(RenderLibrary.getNativeInterface().getInstanceFactory().create(GLJavaFilter.class, renderer));
        this.renderer = renderer;
    }

    @Override
    protected final void onInitGLResource() {
        renderer.onInitGL();
    }

    @Override
    protected final void onReleaseGLResource() {
        renderer.onReleaseGL();
    }

    /**
     * fromNormalized masks with 0x3, so orientation 5 becomes ORIENTATION_90. The method returns
     * whatever onDraw returns.
     */
    private Object draw(int texId, int width, int height, int orientation, boolean mirror) {
        final RenderTextureInfo info = new RenderTextureInfo(
            texId,
            width, height,
            RenderRotation.fromNormalized(orientation),
            mirror
        );
        return renderer.onDraw(info);
    }
}
