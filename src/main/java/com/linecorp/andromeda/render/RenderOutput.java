package com.linecorp.andromeda.render;

import android.view.Surface;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.render.common.RenderFlipType;
import com.linecorp.andromeda.render.common.RenderPixelFormat;
import com.linecorp.andromeda.render.common.RenderRotationType;
import com.linecorp.andromeda.render.common.RenderScaleType;
import com.linecorp.andromeda.render.common.RenderSurfaceListener;
import com.linecorp.andromeda.render.egl.GLFilter;
import com.linecorp.andromeda.render.egl.GLTextureConsumer;

/**
 * Attaching to rendering engine. Draws rendering result frames to a surface.
 * <p>
 * A render output can be attached to a rendering engine using by {@link RenderEngine#addOutput(RenderOutput)}.
 * In other words it can receive frame data from rendering engine.
 * </p>
 * <p>
 * Create an instance using {@link RenderLibrary#newOutputInstance(RenderPixelFormat)}.
 * </p>
 *
 * @see RenderEngine
 * @see RenderPixelFormat
 * @see RenderOutput#clearOutput(int)
 * @see RenderOutput#setFrameAvailableListener(OnFrameAvailableListener)
 * @see RenderOutput#setScaleType(RenderScaleType)
 * @see RenderOutput#setFlipType(RenderFlipType)
 * @see RenderOutput#setRotationType(RenderRotationType)
 */
public class RenderOutput implements RenderSurfaceListener {

    /**
     * Lets an object that owns an output be added to or removed from an engine directly.
     */
    public interface Holder {
        RenderOutput getOutput();
    }

    public interface OnFrameAvailableListener {
        void onFrameAvailable(RenderOutput output);
    }

    private OnFrameAvailableListener frameAvailableListener;

    /**
     * A single listener instance is kept so it can be attached and detached as the frame listener
     * is set or cleared. It runs after each draw of this output and reads the field once, so a
     * concurrent clear cannot cause a null call.
     */
    private final GLTextureConsumer.OnPostDrawListener postDrawListener = new GLTextureConsumer.OnPostDrawListener() {
        @Override
        public void onPostDraw(int textureId, int viewportX, int viewportY, int width, int height, int extra, boolean invalidated) {
            OnFrameAvailableListener listener = frameAvailableListener;
            if(listener != null) {
                listener.onFrameAvailable(RenderOutput.this);
            }
        }
    };
    private final RenderPixelFormat pixelFormat;
    private final GLTextureConsumer renderer;

    RenderOutput(@NonNull RenderPixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
        // The consumer is created with the output's pixel format, which cannot change afterward.
        this.renderer = new GLTextureConsumer(pixelFormat);
    }

    @Override
    public void onSurfaceCreated(Surface surface, int width, int height) {
        renderer.onSurfaceCreated(surface, width, height);
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
        renderer.onSurfaceSizeChanged(surface, width, height);
    }

    @Override
    public void onSurfaceDestroyed(Surface surface) {
        renderer.onSurfaceDestroyed(surface);
    }

    @NonNull
    protected final GLTextureConsumer getRenderer() {
        return renderer;
    }

    /**
     * Returns the pixel format of an output instance. The pixel format of an output can only be set when creating an instance.
     *
     * @return pixel format.
     * @see RenderPixelFormat
     */
    @NonNull
    public final RenderPixelFormat getPixelFormat() {
        return pixelFormat;
    }

    /**
     * Returns the surface listener interface of an output instance.
     *
     * @return surface listener.
     * @see RenderSurfaceListener
     */
    @NonNull
    public final RenderSurfaceListener getSurfaceListener() {
        // Returns the consumer itself; surface events sent to it bypass this output's overrides,
        // though both reach the same consumer.
        return renderer;
    }

    /**
     * Add {@link RenderFilter} at a rendered output.
     *
     * @param filter filter instance.
     * @see RenderFilter
     * @see #removeFilter(RenderFilter)
     */
    public final void addFilter(@NonNull RenderFilter filter) {
        GLFilter glFilter = filter.getGLFilter();
        if (glFilter != null) {
            renderer.addFilter(glFilter);
        }
    }

    /**
     * Add {@link RenderFilter} at given index.
     *
     * @param filter filter instance.
     * @param id the index where the filter will be added.
     * @see RenderFilter
     * @see #addFilter(RenderFilter)
     * @see #removeFilter(RenderFilter)
     */
    public final void addFilterAt(@NonNull RenderFilter filter, int id) {
        GLFilter glFilter = filter.getGLFilter();
        if (glFilter != null) {
            // The index is passed to the consumer unchecked.
            renderer.addFilterAt(glFilter, id);
        }
    }

    /**
     * Remove given {@link RenderFilter} from the output.
     *
     * @param filter filter instance for remove from output.
     * @see RenderFilter
     * @see #addFilter(RenderFilter)
     */
    public final void removeFilter(@NonNull RenderFilter filter) {
        GLFilter glFilter = filter.getGLFilter();
        if (glFilter != null) {
            renderer.removeFilter(glFilter);
        }
    }

    /**
     * Set flip of a rendered surface.
     *
     * @param flipType flip type.
     * @see RenderFlipType
     * @see #getFlipType()
     */
    public final void setFlipType(@NonNull RenderFlipType flipType) {
        renderer.setFlipType(flipType);
    }

    /**
     * Set scale of a rendered surface.
     *
     * @param scaleType scale type.
     * @see RenderScaleType
     * @see #getScaleType()
     */
    public final void setScaleType(@NonNull RenderScaleType scaleType) {
        renderer.setScaleType(scaleType);
    }

    /**
     * Set rotation of the rendered surface.
     *
     * @param rotationType rotation type.
     * @see RenderRotationType
     */
    public final void setRotationType(@NonNull RenderRotationType rotationType) {
        renderer.setRotationType(rotationType);
    }

    /*
     * Returns the flip type that was set.
     *
     * @see #setFlipType(RenderFlipType)
     */
    public final RenderFlipType getFlipType() {
        return renderer.getFlipType();
    }

    /*
     * Returns the scale type that was set.
     *
     * @see #setScaleType(RenderScaleType)
     */
    public final RenderScaleType getScaleType() {
        return renderer.getScaleType();
    }

    /**
     * Clear rendered surface.
     *
     * @param clearColor clear surface color.
     */
    public final void clearOutput(int clearColor) {
        renderer.clearSurface(clearColor);
    }

    /**
     * The post-draw hook is installed only while a listener is set, so no per-frame callback runs
     * when no one is listening.
     */
    public void setFrameAvailableListener(OnFrameAvailableListener listener) {
        this.frameAvailableListener = listener;
        if(listener != null) {
            renderer.setOnPostDrawListener(postDrawListener);
        } else {
            renderer.setOnPostDrawListener(null);
        }
    }
}
