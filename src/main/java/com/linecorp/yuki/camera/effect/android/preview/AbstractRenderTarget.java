package com.linecorp.yuki.camera.effect.android.preview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.andromeda.render.RenderLibrary;
import com.linecorp.andromeda.render.RenderOutput;
import com.linecorp.andromeda.render.common.RenderPixelFormat;
import com.linecorp.andromeda.render.common.RenderRotationType;

/**
 * Render output target holder.
 * Has own output surface and handles its size change and rotation change.
 */
public abstract class AbstractRenderTarget implements RenderOutput.Holder {

    /**
     * Guards width and height so the getters read a consistent pair; output itself is not read
     * under this lock.
     */
    protected final Object lock = new Object();
    @Nullable
    public RenderOutput output;

    protected int width;
    protected int height;

    public AbstractRenderTarget(@NonNull final RenderPixelFormat pixelFormat) {
        // Output -------------------------------------------------------------------------
        output = RenderLibrary.newOutputInstance(pixelFormat);
        // The library may return no output; every later use checks for null, and the size getters
        // then report 0.
        if (output != null) {
            output.setFrameAvailableListener(new RenderOutput.OnFrameAvailableListener() {
                @Override
                public final void onFrameAvailable(final RenderOutput target) {
                    // Each frame the output produces is forwarded to the subclass hook, which runs
                    // on whatever thread the output calls back on.
                    onNewFrame();
                }
            });
        }
    }

    /**
     * External call entry.
     */
    public final void release() {
        releaseOutput();
    }

    // RenderOutput -------------------------------------------------------------------------

    /**
     * Detaches the frame listener and drops the output. Subclasses may override this.
     */
    public void releaseOutput() {
        // Clearing the listener first stops further onNewFrame calls into a target that is being
        // torn down; calling this twice does nothing.
        if (output != null) {
            output.setFrameAvailableListener(null);
            output = null;
        }
    }

    // Methods -------------------------------------------------------------------------

    /**
     * Get processed output surface size.
     */
    public final int getRawWidth() {
        synchronized (lock) {
            return width;
        }
    }

    /**
     * Get processed output surface size.
     */
    public final int getRawHeight() {
        synchronized (lock) {
            return height;
        }
    }

    /**
     * Get transformed frame width.
     */
    public final int getWidth() {
        synchronized (lock) {
            // Raw width is the surface size; the pixel format converts it to frame width, and with
            // no output this is 0.
            return output != null ? output.getPixelFormat().convertWidth(width) : 0;
        }
    }

    /**
     * Get transformed frame height.
     */
    public final int getHeight() {
        synchronized (lock) {
            return output != null ? output.getPixelFormat().convertHeight(height) : 0;
        }
    }

    /**
     * Modify surface size. onSizeChanged is called only when the size differs.
     */
    public final void setSize(final int width, final int height) {
        // Read without the lock, so a concurrent setSize can race this comparison; equal sizes
        // never reach onSizeChanged.
        if (this.width == width && this.height == height) {
            return;
        }

        synchronized (lock) {
            this.width = width;
            this.height = height;
        }
        // Called outside the lock so subclasses can read the size getters, which take the same
        // lock.
        onSizeChanged();
    }

    /**
     * Sets the rotation type of the output.
     */
    public final void setRotation(RenderRotationType rotation) {
        if (output != null) {
            output.setRotationType(rotation);
        }
    }

    @Override
    @Nullable
    public RenderOutput getOutput() {
        return output;
    }

    // Abstract -------------------------------------------------------------------------
    public abstract void onSizeChanged();

    /**
     * The int passed here is whatever the subclass treats it as; setRotation does not call this.
     */
    public abstract void onRotationChanged(int rotation);

    public abstract void onNewFrame();
}
