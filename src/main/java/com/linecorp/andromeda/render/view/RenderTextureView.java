/*
 * Connects a TextureView's SurfaceTexture to a RenderOutput. Each constructor requests an RGBA
 * output, and init installs an internal listener on the view. That listener wraps the texture in a
 * Surface, reports creation, resizing and destruction to the output, then passes each event on to
 * an optional caller listener. setSurfaceTextureListener is overridden, so a caller's listener is
 * stored as outerListener and does not replace the internal one. The surface field is shared by
 * the callbacks: it is created when the texture becomes available, reused on resize, and released
 * and cleared on destroy. When no output is returned, the view behaves as a plain TextureView.
 */
package com.linecorp.andromeda.render.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.linecorp.andromeda.render.RenderLibrary;
import com.linecorp.andromeda.render.RenderOutput;
import com.linecorp.andromeda.render.common.RenderFlipType;
import com.linecorp.andromeda.render.common.RenderPixelFormat;
import com.linecorp.andromeda.render.common.RenderScaleType;

/**
 * TextureView with RenderOutput.
 *
 * @see RenderOutput
 */
public class RenderTextureView extends TextureView implements RenderOutput.Holder {

    /**
     * Caller-supplied listener; it receives each event after the output has been notified, and
     * null means no caller listener is set.
     */
    private TextureView.SurfaceTextureListener outerListener;
    @Nullable
    private final RenderOutput output;
    /**
     * Surface wrapping the current SurfaceTexture; it is non-null only between
     * onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
     */
    private Surface surface = null;

    public RenderTextureView(Context context) {
        super(context);

        this.output = RenderLibrary.newOutputInstance(RenderPixelFormat.RGBA);
        init();
    }

    public RenderTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.output = RenderLibrary.newOutputInstance(RenderPixelFormat.RGBA);
        init();
    }

    public RenderTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.output = RenderLibrary.newOutputInstance(RenderPixelFormat.RGBA);
        init();
    }

    private void init() {
        if (this.output == null) {
            return;
        }
        this.output.setFlipType(RenderFlipType.XYbySource);
        this.output.setScaleType(RenderScaleType.CenterCrop);

        // super is called directly because this class's own override would store the listener as
        // outerListener instead of installing it.
        super.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A new Surface is made each time a texture becomes available; the previous one
                // was released on destroy.
                surface = new Surface(surfaceTexture);
                output.getSurfaceListener().onSurfaceCreated(surface, width, height);
                if (outerListener != null) {
                    outerListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                output.getSurfaceListener().onSurfaceSizeChanged(surface, width, height);
                if (outerListener != null) {
                    outerListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The output is told first, while the Surface is still valid, and the Surface is
                // released afterwards.
                output.getSurfaceListener().onSurfaceDestroyed(surface);
                surface.release();
                surface = null;
                // The result tells TextureView whether it may release the SurfaceTexture. With no
                // caller listener, true lets it release; otherwise the caller's answer decides.
                return (outerListener != null) ? outerListener.onSurfaceTextureDestroyed(surfaceTexture) : true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                if (outerListener != null) {
                    outerListener.onSurfaceTextureUpdated(surfaceTexture);
                }
            }
        });
    }

    @Override
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        // Without an output, init installed no internal listener, so the caller's listener goes
        // straight to TextureView.
        if (this.output == null) {
            super.setSurfaceTextureListener(listener);
            return;
        }
        // Events are not replayed, so a listener set after the texture became available never sees
        // that earlier onSurfaceTextureAvailable.
        this.outerListener = listener;
    }

    @Override
    @Nullable
    public RenderOutput getOutput() {
        return this.output;
    }

}
