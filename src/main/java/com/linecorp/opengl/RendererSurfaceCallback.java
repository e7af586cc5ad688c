/*
 * Ties a SurfaceHolder's lifecycle to a GlRenderer. Surface creation starts the render thread,
 * size changes become resize requests, and destruction asks the renderer to stop. surfaceCreated
 * hands over the surface and waits until the new thread has finished setup or failed.
 */
package com.linecorp.opengl;

import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Surface;
import android.view.SurfaceHolder;

public class RendererSurfaceCallback implements SurfaceHolder.Callback {
    private final GlRenderer renderer;

    public RendererSurfaceCallback(GlRenderer r) {
        renderer = r;
    }

    public void surfaceCreated(SurfaceHolder sh) {
        final GlRenderer target = renderer;
        Surface surface = sh.getSurface();
        final ConditionVariable started = new ConditionVariable();
        // The renderer lock is held only while the surface and thread are wired up and started.
        synchronized (target) {
            target.surface = surface;
            target.thread = new Thread("EGLRenderer") {
                @Override
                public final void run() {
                    // Looper.prepare must come first, because both the Handler and
                    // Choreographer.getInstance need the calling thread's looper; the
                    // Choreographer obtained here belongs to this thread.
                    Looper.prepare();
                    target.renderHandler = new Handler(Looper.myLooper());
                    if (target.frameCallback != null) {
                        target.choreographer = Choreographer.getInstance();
                    }
                    target.runRenderLoop(started);
                }
            };
            // Waiting happens after the synchronized block ends, because runRenderLoop takes the
            // same lock before opening started; waiting inside the block would deadlock.
            target.thread.start();
        }
        // wait until the render thread has finished its setup
        started.block();
    }

    public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
        // workaround for Z00A
        if (Build.MODEL.startsWith("ASUS_Z00AD")) {
            --width;
        }

        // Zero sizes are dropped by requestResize.
        renderer.requestResize(width, height);
    }

    public void surfaceDestroyed(SurfaceHolder sh) {
        // Returns at once; the render thread releases the context and surface on its next frame.
        renderer.requestRelease();
    }
}
