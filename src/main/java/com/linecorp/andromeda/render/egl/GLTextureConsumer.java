/*
 * Presents the output of a GL filter chain on an Android Surface by managing an EGL window surface
 * for it on the render thread. Surface callbacks store the surface and size in surfaceHolderInMain
 * under its monitor, then post a task to the attached GLRenderThread. There, updateSurface
 * compares them with surfaceHolderInThread and creates, replaces, disables or destroys the EGL
 * surface, pushing each resulting handle (or 0) to the native consumer through
 * consumerSetEGLSurfaceHandle. Flip, scale and rotation settings are cached in Java and forwarded
 * to the native instance when it exists, and post-draw events are relayed to an optional listener.
 */
package com.linecorp.andromeda.render.egl;

import android.graphics.Color;
import android.opengl.GLES10;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.AndromedaLog;
import com.linecorp.andromeda.render.common.RenderFlipType;
import com.linecorp.andromeda.render.common.RenderPixelFormat;
import com.linecorp.andromeda.render.common.RenderRotationType;
import com.linecorp.andromeda.render.common.RenderScaleType;
import com.linecorp.andromeda.render.common.RenderSurfaceListener;

public final class GLTextureConsumer extends GLFilterRenderer implements RenderSurfaceListener {
    /**
     * Plain mutable surface/width/height triple; the private constructor keeps construction inside
     * the outer class, which holds one copy for each thread side.
     */
    static class SurfaceHolder {
        private Surface surface;
        private int width;
        private int height;

        private SurfaceHolder() {}

        public Surface getSurface() {
            return surface;
        }
        public void setSurface(Surface surface) {
            this.surface = surface;
        }
        public int getWidth() {
            return width;
        }
        public void setWidth(int width) {
            this.width = width;
        }
        public int getHeight() {
            return height;
        }
        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Receives exactly the values passed to onPostDraw, once registered through
     * setOnPostDrawListener.
     */
    public interface OnPostDrawListener {
        void onPostDraw(int left, int top, int right, int bottom, int screenOrientation, int videoOrientation, boolean mirror);
    }

    private final RenderPixelFormat outPixelFormat;
    /**
     * Latest surface reported by the surface callbacks; every read and write happens inside
     * synchronized (surfaceHolderInMain), because the callbacks and onThreadAttached can run on
     * different threads.
     */
    private final SurfaceHolder surfaceHolderInMain = new SurfaceHolder();
    /**
     * Surface and size that the EGL surface was last built for. It is read and written by
     * updateSurface, prepareEGLSurfaceIfNeeded and the clearSurface task without a lock.
     */
    private final SurfaceHolder surfaceHolderInThread = new SurfaceHolder();
    private RenderFlipType flipType = RenderFlipType.NONE;
    private RenderScaleType scaleType = RenderScaleType.FitXY;
    private RenderRotationType rotationType = RenderRotationType.RSource;
    /**
     * Guards thread.onSurfaceAttached/onSurfaceDetached so each attach is matched by at most one
     * detach, even when updateSurface takes the same path twice.
     */
    private boolean isSurfaceAttachedToThread = false;
    /**
     * Native EGL surface handle; 0 means none exists or the last creation failed.
     */
    private long eglSurface = 0;
    private OnPostDrawListener listener;

    public GLTextureConsumer(@NonNull RenderPixelFormat pixelFormat) {
        super(pixelFormat.id);
        this.outPixelFormat = pixelFormat;
        AndromedaLog.debug(toString(), "created : " + pixelFormat);
    }

    public RenderPixelFormat getPixelFormat() {
        return outPixelFormat;
    }

    public RenderFlipType getFlipType() {
        return flipType;
    }

    public RenderScaleType getScaleType() {
        return scaleType;
    }

    public RenderRotationType getRotationType() {
        return rotationType;
    }

    /**
     * An equal value returns early with no native call or log. While the native address is 0 the
     * value is only cached here. The scale and rotation setters below follow the same pattern.
     */
    public void setFlipType(@NonNull RenderFlipType flipType) {
        if (this.flipType == flipType) {
            return;
        }
        this.flipType = flipType;

        if (getNativeInstance().address != 0) {
            nativeInterface.getEGLInterface().consumerSetFlipType(getNativeInstance().address, flipType.id);
        }
        AndromedaLog.debug(toString(), "setFlipType : " + flipType);
    }

    public void setScaleType(@NonNull RenderScaleType scaleType) {
        if (this.scaleType == scaleType) {
            return;
        }
        this.scaleType = scaleType;

        if (getNativeInstance().address != 0) {
            nativeInterface.getEGLInterface().consumerSetScaleType(getNativeInstance().address, scaleType.id);
        }
        AndromedaLog.debug(toString(), "setScaleType : " + scaleType);
    }

    public void setRotationType(@NonNull RenderRotationType rotationType) {
        if (this.rotationType == rotationType) {
            return;
        }
        this.rotationType = rotationType;

        if (getNativeInstance().address != 0) {
            nativeInterface.getEGLInterface().consumerSetRotationType(getNativeInstance().address, rotationType.id);
        }
        AndromedaLog.debug(toString(), "setRotationType : " + rotationType);
    }

    /**
     * Calls native only on transitions: null to non-null enables the post-draw event with this
     * consumer, and non-null to null disables it. Swapping one listener for another just replaces
     * the field, and passing null when none is set does nothing.
     */
    public void setOnPostDrawListener(OnPostDrawListener listener) {
        if (this.listener == null || listener == null) {
            if (this.listener != null) {
                nativeInterface.getEGLInterface().consumerDisablePostDrawEvent(getNativeInstance().address);
                this.listener = null;
            } else if (listener != null) {
                this.listener = listener;
                nativeInterface.getEGLInterface().consumerEnablePostDrawEvent(getNativeInstance().address, this);
            }
        } else {
            this.listener = listener;
        }
    }

    /**
     * Fills the current EGL surface with an ARGB color on the render thread, scaling each channel
     * to 0..1; 0xFF00FF00 becomes red 0, green 1, blue 0, alpha 1. Nothing happens when no thread
     * is attached, no EGL surface exists or makeCurrent fails.
     */
    public void clearSurface(final int color) {
        final GLRenderThread thread = getAttachedThread();
        if (thread != null) {
            thread.runOnThread(new Runnable() {
                @Override
                public void run() {
                    EGLCore eglCore = thread.getEGLCore();
                    long eglContext = thread.getEglContext();
                    // Read inside the task, so the handle current on the render thread at run time
                    // is used rather than the one at post time.
                    long eglSurface = GLTextureConsumer.this.eglSurface;
                    if (eglCore != null && eglContext != 0 && eglSurface != 0
                            && eglCore.makeCurrent(eglContext, eglSurface)) {
                        // Uses the thread-side size, which is the size the current EGL surface was
                        // built for.
                        GLES10.glViewport(0, 0, surfaceHolderInThread.width, surfaceHolderInThread.height);
                        GLES10.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
                        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
                        eglCore.swapBuffer(eglSurface);
                    }
                }
            });
        }
    }

    @Override
    protected final void onThreadAttached(@NonNull GLRenderThread thread) {
        Surface surface;
        int width;
        int height;
        synchronized (surfaceHolderInMain) {
            surface = surfaceHolderInMain.getSurface();
            width = surfaceHolderInMain.getWidth();
            height = surfaceHolderInMain.getHeight();
        }
        updateSurface(thread, surface, width, height);
    }

    @Override
    protected final void onThreadDetached(@NonNull GLRenderThread thread) {
        // A null surface drives updateSurface down its teardown path, destroying any EGL surface
        // with this thread's EGLCore.
        updateSurface(thread, null, 0, 0);
    }


    @Override
    public final void onSurfaceCreated(Surface surface, int width, int height) {
        AndromedaLog.debug(toString(), "onSurfaceCreated : " + surface + ", " + width + ", " + height);

        synchronized (surfaceHolderInMain) {
            surfaceHolderInMain.setSurface(surface);
            surfaceHolderInMain.setWidth(width);
            surfaceHolderInMain.setHeight(height);
        }

        postSurfaceUpdateTask(surface, width, height);
    }

    @Override
    public final void onSurfaceSizeChanged(Surface surface, int width, int height) {
        AndromedaLog.debug(toString(), "onSurfaceSizeChanged : " + surface + ", " + width + ", " + height);

        boolean changed = false;
        synchronized (surfaceHolderInMain) {
            // Posts only when the surface or size differs, so repeated identical callbacks do not
            // rebuild the EGL surface.
            if (surfaceHolderInMain.getSurface() != surface
                    || surfaceHolderInMain.getWidth() != width
                    || surfaceHolderInMain.getHeight() != height) {
                surfaceHolderInMain.setSurface(surface);
                surfaceHolderInMain.setWidth(width);
                surfaceHolderInMain.setHeight(height);
                changed = true;
            }
        }

        if (changed) {
            postSurfaceUpdateTask(surface, width, height);
        }
    }

    @Override
    public final void onSurfaceDestroyed(Surface surface) {
        AndromedaLog.debug(toString(), "onSurfaceDestroyed : " + surface);

        synchronized (surfaceHolderInMain) {
            surfaceHolderInMain.setSurface(null);
            surfaceHolderInMain.setWidth(0);
            surfaceHolderInMain.setHeight(0);
        }

        postSurfaceUpdateTask(null, 0, 0);
    }

    /*package*/ final void prepareEGLSurfaceIfNeeded() {
        // Retries creation when the thread side records a usable surface but holds no handle, e.g.
        // after createEGLSurface returned 0 in updateSurface; it does not call
        // attachSurfaceToThread.
        if (eglSurface != 0) {
            return;
        }

        GLRenderThread thread = getAttachedThread();
        Surface surface = surfaceHolderInThread.getSurface();
        int width = surfaceHolderInThread.getWidth();
        int height = surfaceHolderInThread.getHeight();

        if (thread == null || surface == null || width <= 0 || height <= 0) {
            return;
        }

        eglSurface = createEGLSurface(thread, surface, width, height);
    }

    /**
     * The task rechecks that the thread captured at post time is still the attached one, because a
     * newly attached thread is already seeded from surfaceHolderInMain in onThreadAttached. With
     * no attached thread nothing is posted.
     */
    private void postSurfaceUpdateTask(final Surface surface, final int width, final int height) {
        final GLRenderThread thread = getAttachedThread();
        if (thread != null) {
            thread.runOnThread(new Runnable() {
                @Override
                public void run() {
                    GLRenderThread attachedThread = getAttachedThread();
                    if (attachedThread != null && attachedThread == thread) {
                        updateSurface(attachedThread, surface, width, height);
                    }
                }
            }, true);
        }
    }

    /**
     * Picks a path from the previous and new surface. Null to non-null creates, but returns
     * without recording anything when the size is not positive, so a later call can retry.
     * Non-null to null destroys. Non-null to non-null replaces, or clears only the native handle
     * when the new size is not positive. Null to null changes nothing. Only the first three paths
     * record the new values.
     */
    private void updateSurface(@NonNull GLRenderThread thread, Surface surface, int width, int height) {
        final Surface prevSurface = surfaceHolderInThread.getSurface();
        if (prevSurface == null && surface != null) {
            if (width <= 0 || height <= 0) {
                return;
            }

            attachSurfaceToThread(thread);
            eglSurface = createEGLSurface(thread, surface, width, height);

        } else if (prevSurface != null && surface == null) {
            detachSurfaceFromThread(thread);

            // The handle can be 0 here if the earlier creation failed.
            if (eglSurface != 0) {
                destroyEGLSurface(thread, eglSurface);
                eglSurface = 0;
            }

        } else if (prevSurface != null) {
            if (width <= 0 || height <= 0) {
                detachSurfaceFromThread(thread);
                // The EGL handle stays in eglSurface, so a later positive size goes through
                // replaceEGLSurface, which destroys it.
                disableEGLSurface(eglSurface);

            } else {
                attachSurfaceToThread(thread);
                eglSurface = replaceEGLSurface(thread, surface, width, height, eglSurface);
            }

        } else {
            return;
        }

        surfaceHolderInThread.setSurface(surface);
        surfaceHolderInThread.setWidth(width);
        surfaceHolderInThread.setHeight(height);
    }

    private void attachSurfaceToThread(@NonNull GLRenderThread thread) {
        if (!isSurfaceAttachedToThread) {
            thread.onSurfaceAttached();
            isSurfaceAttachedToThread = true;
        }
    }

    private void detachSurfaceFromThread(@NonNull GLRenderThread thread) {
        if (isSurfaceAttachedToThread) {
            thread.onSurfaceDetached();
            isSurfaceAttachedToThread = false;
        }
    }

    /**
     * Creates the window surface, hands it to native with its size and registers it with the
     * thread. On failure it returns 0 and leaves native and thread untouched.
     */
    private long createEGLSurface(@NonNull GLRenderThread thread, @NonNull Surface surface, int width, int height) {
        long eglSurface = thread.getEGLCore().createSurface(surface);
        if (eglSurface != 0) {
            AndromedaLog.debug(toString(), "Init egl surface - " + eglSurface + ", width: " + width + ", height: " + height);
            nativeInterface.getEGLInterface().consumerSetEGLSurfaceHandle(getNativeInstance().address, eglSurface, width, height);
            thread.addEGLSurface(eglSurface);
        } else {
            AndromedaLog.debug(toString(), "Fail to create egl surface - " + surface + ", " + width + ", " + height);
        }
        return eglSurface;
    }

    /**
     * The native handle is cleared before destroySurface, so native does not hold the old handle
     * while it is destroyed. Both outcomes pass the new handle to addEGLSurfaceOnReplace,
     * including 0 when creation fails.
     */
    private long replaceEGLSurface(@NonNull GLRenderThread thread, @NonNull Surface surface, int width, int height, long oldSurface) {
        if (oldSurface != 0) {
            thread.removeEGLSurfaceOnReplace(oldSurface);
            nativeInterface.getEGLInterface().consumerSetEGLSurfaceHandle(getNativeInstance().address, 0, 0, 0);
            thread.getEGLCore().destroySurface(oldSurface);
        }

        long eglSurface = thread.getEGLCore().createSurface(surface);
        if (eglSurface != 0) {
            AndromedaLog.debug(toString(), "Resize egl surface - " + eglSurface + ", width: " + width + ", height: " + height);
            nativeInterface.getEGLInterface().consumerSetEGLSurfaceHandle(getNativeInstance().address, eglSurface, width, height);
            thread.addEGLSurfaceOnReplace(eglSurface);
        } else {
            AndromedaLog.debug(toString(), "Fail to resize egl surface - " + surface + ", " + width + ", " + height);
            thread.addEGLSurfaceOnReplace(eglSurface);
        }
        return eglSurface;
    }

    /**
     * Clears only the native handle; the EGL surface itself stays alive and registered with the
     * thread.
     */
    private void disableEGLSurface(long eglSurface) {
        AndromedaLog.debug(toString(), "Egl surface disabled - " + eglSurface);
        nativeInterface.getEGLInterface().consumerSetEGLSurfaceHandle(getNativeInstance().address, 0, 0, 0);
    }

    /**
     * Unregisters from the thread and clears the native handle before the EGL surface is
     * destroyed.
     */
    private void destroyEGLSurface(@NonNull GLRenderThread thread, long eglSurface) {
        AndromedaLog.debug(toString(), "Release egl surface - " + eglSurface);
        thread.removeEGLSurface(eglSurface);
        nativeInterface.getEGLInterface().consumerSetEGLSurfaceHandle(getNativeInstance().address, 0, 0, 0);
        thread.getEGLCore().destroySurface(eglSurface);
    }

    /**
     * Reads the field once, so a concurrent setOnPostDrawListener(null) cannot null it between the
     * check and the call.
     */
    private void onPostDraw(int left, int top, int right, int bottom, int screenOrientation, int videoOrientation, boolean mirror) {
        OnPostDrawListener listener = this.listener;
        if (listener != null) {
            listener.onPostDraw(left, top, right, bottom, screenOrientation, videoOrientation, mirror);
        }
    }

    @Override
    public String toString() {
        return "GLTextureConsumer(" + getNativeInstance() + ")";
    }
}
