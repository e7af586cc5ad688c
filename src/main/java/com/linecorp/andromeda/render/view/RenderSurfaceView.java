/*
 * Connects a SurfaceView's surface lifecycle to a RenderOutput. Each constructor asks
 * RenderLibrary for an RGBA output, and init sets flip and scale modes on it. init also registers
 * a SurfaceHolder callback that forwards surface creation, size changes and destruction to the
 * output's surface listener. When no output is returned, nothing is registered, the view acts as a
 * plain SurfaceView, and getOutput returns null.
 */
package com.linecorp.andromeda.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import com.linecorp.andromeda.render.RenderLibrary;
import com.linecorp.andromeda.render.RenderOutput;
import com.linecorp.andromeda.render.common.RenderFlipType;
import com.linecorp.andromeda.render.common.RenderPixelFormat;
import com.linecorp.andromeda.render.common.RenderScaleType;

/**
 * SurfaceView with RenderOutput.
 *
 * @see RenderOutput
 */

public class RenderSurfaceView extends SurfaceView implements RenderOutput.Holder {

    /**
     * Null when RenderLibrary returns no output; holders calling getOutput must check for it.
     */
    @Nullable
    private final RenderOutput output;

    public RenderSurfaceView(Context context) {
        super(context);

        // The output must be assigned before init runs, because init reads it; every constructor
        // keeps this order.
        this.output = RenderLibrary.newOutputInstance(RenderPixelFormat.RGBA);
        init();
    }

    public RenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.output = RenderLibrary.newOutputInstance(RenderPixelFormat.RGBA);
        init();
    }

    public RenderSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.output = RenderLibrary.newOutputInstance(RenderPixelFormat.RGBA);
        init();
    }

    private void init() {
        if (this.output == null) {
            return;
        }
        // These defaults are applied before any surface exists, so the first frame already uses
        // them.
        this.output.setFlipType(RenderFlipType.XYbySource);
        this.output.setScaleType(RenderScaleType.CenterCrop);

        // The anonymous callback reads the output field; the null check above guarantees it is
        // non-null here.
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // surfaceCreated carries no dimensions, so 0 by 0 is passed and the real size
                // follows in surfaceChanged.
                output.getSurfaceListener().onSurfaceCreated(holder != null ? holder.getSurface() : null, 0, 0);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The pixel format argument is not forwarded; only the surface and its new width
                // and height reach the output.
                output.getSurfaceListener().onSurfaceSizeChanged(holder != null ? holder.getSurface() : null, width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                output.getSurfaceListener().onSurfaceDestroyed(holder != null ? holder.getSurface() : null);
            }
        });
    }

    @Override
    @Nullable
    public RenderOutput getOutput() {
        return this.output;
    }

}
