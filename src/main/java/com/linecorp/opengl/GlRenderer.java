/*
 * Drives an EGL rendering loop on a dedicated looper thread, with subclasses supplying the drawing
 * through the abstract callbacks. Other threads queue work with post or runOnRenderThread and ask
 * for frames with requestRender or requestResize. scheduleFrame records how many frames are owed
 * in pendingFrames and starts either a Choreographer callback or a self-reposting Runnable.
 * runRenderLoop creates the context on a window surface or pixel buffer, replays queued tasks,
 * draws the first frame and enters the looper. Every frame passes through renderFrame, which
 * applies resizes, rate-limits and tears down once stopped, while lifecycle and errors reach the
 * main thread as messages 0 to 3.
 */
package com.linecorp.opengl;

import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;
import android.view.Surface;

import com.linecorp.opengl.jni.EGLRendererJNI;
import com.linecorp.opengl.util.FpsCounter;
import com.linecorp.opengl.render2.FrameTimer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class GlRenderer {
    public int width;
    public int height;
    /**
     * GL_EXTENSIONS of the context, queried once by TextureRenderer.onSizeReady.
     */
    public String extensions;
    /**
     * Holds tasks submitted before renderHandler exists; runRenderLoop moves them onto the render
     * looper once the context is ready.
     */
    protected final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * Handler for the render thread's looper. It is null before startup and after destroy, and
     * while null, post and runOnRenderThread queue tasks instead.
     */
    protected Handler renderHandler;
    protected String threadName;
    protected final MainHandler mainHandler;
    public final EglRendererHandle egl;
    /**
     * Restarted from zero when the context is created; renderFrame divides its elapsed value by
     * 1000 to get the microseconds the rate limiter uses.
     */
    final FrameTimer clock;
    final FpsCounter fpsCounter;
    /**
     * Size of the offscreen pixel buffer used when no window surface is set; if either is not
     * positive, runRenderLoop exits without creating a context.
     */
    int pbufferWidth;
    int pbufferHeight;
    /**
     * Window surface set by RendererSurfaceCallback; when non-null it is used instead of the pixel
     * buffer.
     */
    Surface surface;
    Thread thread;
    /**
     * Receives throwables from the render thread on the main thread through message 2; may be
     * null.
     */
    final ErrorListener target;
    /**
     * Set after the first frame at startup, cleared by destroy.
     */
    boolean ready = false;
    /**
     * When true, the frame callbacks keep rescheduling themselves even with no frames owed.
     */
    boolean continuous = false;
    Object frameLock = new Object();
    /**
     * Count of frames still owed, guarded by frameLock; scheduleFrame raises it and each frame
     * callback lowers it by one.
     */
    int pendingFrames = 0;

    private GlRenderer(ErrorListener target, byte unused) {
        mainHandler = new MainHandler(Looper.getMainLooper());
        egl = new EglRendererHandle();
        clock = new FrameTimer();
        fpsCounter = new FpsCounter();

        this.target = target;
        // Defaults to vsync-paced frames wherever Choreographer frame callbacks are available.
        configureFrameMode(true);
    }
    
    public GlRenderer(ErrorListener target) {
        this(target, (byte) 0);
    }

    Choreographer choreographer;

    /**
     * Chooses the frame driver: a Choreographer callback on API 16 and up when useVSync is set,
     * otherwise a Runnable reposted on the render handler. Afterwards exactly one of frameCallback
     * and loopTask is non-null. RendererSurfaceCallback fetches a Choreographer only when
     * frameCallback is set, so switching to vsync mode has to happen before the surface is
     * created.
     */
    public final synchronized void configureFrameMode(boolean useVSync) {
        if (useVSync && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            frameCallback = new FrameTask();
            loopTask = null;
        } else {
            loopTask = new RenderTask();
            frameCallback = null;
        }
    }

    /**
     * Never runs the task inline, even on the render thread; before the handler exists the task
     * waits in pendingTasks.
     */
    public final synchronized void post(Runnable runnable) {
        if (renderHandler != null) {
            renderHandler.post(runnable);
        } else {
            pendingTasks.add(runnable);
        }
    }

    /**
     * On the render looper the task runs before this call returns. From other threads it is
     * posted, and before startup it is queued in pendingTasks.
     */
    public final synchronized void runOnRenderThread(Runnable runnable) {
        if (renderHandler == null) {
            pendingTasks.add(runnable);
        } else if (renderHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            renderHandler.post(runnable);
        }
    }

    public interface ErrorListener {
        void onError(Throwable t);
    }

    public final class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        /**
         * Message codes from the render thread: 0 (start), 1 (ready) and 3 (destroyed) are ignored
         * here; 2 carries a Throwable for the ErrorListener; any other code goes to onMessage.
         */
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                case 1:
                case 3:
                    break;
                case 2:
                    if (target != null) {
                        target.onError((Throwable) message.obj);
                    }
                    break;
                default:
                    onMessage(message);
                    break;
            }
        }
    }

    /**
     * A zero width or height is ignored. The size is only recorded here and applied later on the
     * render thread by renderFrame; three frames are requested.
     */
    public final synchronized void requestResize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }

        requestedWidth = width;
        requestedHeight = height;
        sizeDirty = true;

        scheduleFrame(3);
    }

    /**
     * Always returns false. Teardown happens later, when the next frame sees stopped and calls
     * destroy.
     */
    public final synchronized boolean requestRelease() {
        return markStopped();
    }

    public final Handler getMainHandler() {
        return mainHandler;
    }

    public final void requestRender() {
        scheduleFrame(1);
    }

    RenderTask loopTask;
    FrameTask frameCallback;

    /**
     * releaseOnStop makes destroy also release the window surface; one frame is requested so the
     * render thread gets to run destroy.
     */
    private synchronized boolean markStopped() {
        stopped = true;
        releaseOnStop = true;

        scheduleFrame(1);
        return false;
    }

    /**
     * Raises pendingFrames to at least count and never lowers it. A callback is started only when
     * no frames were owed, since owed frames mean a callback is already queued and reposting
     * itself. Example: with 1 owed, scheduleFrame(3) sets 3 and posts nothing; with 0 owed it sets
     * 3 and posts one callback. Without a render handler only the count is stored.
     */
    private void scheduleFrame(int count) {
        boolean empty;
        synchronized (frameLock) {
            empty = pendingFrames <= 0;
            if (pendingFrames < count) {
                pendingFrames = count;
            }
        }
        if (empty && renderHandler != null) {
            if (frameCallback != null) {
                choreographer.postFrameCallback(frameCallback);
            } else {
                renderHandler.post(loopTask);
            }
        }
    }

    boolean stopped = false;
    private boolean releaseOnStop = false;
    private int requestedWidth;
    private int requestedHeight;
    private boolean sizeDirty = false;

    /**
     * Returns false only after teardown or without an egl handle, which stops the callbacks from
     * rescheduling; skipped frames still return true. ignoreWindowSize is passed to onDrawFrame
     * and is true only for the startup frame.
     */
    final boolean renderFrame(boolean ignoreWindowSize) {
        if (stopped) {
            destroy(releaseOnStop);
            return false;
        }
        if (egl == null) {
            return false;
        }

        // resize
        boolean needsResize = false;
        int rw = 0, rh = 0;
        // The requested size is read and cleared under the renderer lock because requestResize
        // writes it from other threads; the native resize then runs outside the lock.
        synchronized (this) {
            if (sizeDirty) {
                sizeDirty = false;
                // A request for the current size only clears the flag.
                if (width != requestedWidth || height != requestedHeight) {
                    rw = requestedWidth;
                    rh = requestedHeight;
                    needsResize = true;
                }
            }
        }
        if (needsResize) {
            EGLRendererJNI.resize(egl.handle, rw, rh);

            width = rw;
            height = rh;

            // width and height are updated before onSizeChanged, so the subclass sees the new
            // size.
            onSizeChanged(width, height);
        }

        // frame-rate limiting: skip this frame when it comes before the target interval
        if (this.fpsCounter != null) {
            FpsCounter fpsCounter = this.fpsCounter;
            FrameTimer renderClock = this.clock;
            boolean skipped = false;
            long currentTimeUs = renderClock.getElapsed() / 1000;
            ++fpsCounter.frameCount;
            // The first measured call only sets the time base and is skipped, because there is no
            // previous time to take a delta from.
            if (!fpsCounter.started) {
                fpsCounter.lastTimeUs = currentTimeUs;
                fpsCounter.started = true;
                skipped = true;
            }
            else {
                long deltaUs = currentTimeUs - fpsCounter.lastTimeUs;
                // Credit grows by the time since the last frame. With a 33333 us interval and a
                // 16667 us delta, credit rises by 16667; a frame is drawn once credit reaches one
                // interval, and only the remainder below one interval is kept.
                fpsCounter.frameCredit += deltaUs;
                if (Float.isInfinite(fpsCounter.frameCredit) || !(fpsCounter.frameCredit >= fpsCounter.frameIntervalUs)) {
                    skipped = true;
                    ++fpsCounter.droppedCount;
                } else {
                    fpsCounter.frameCredit %= fpsCounter.frameIntervalUs;
                }
                fpsCounter.elapsedUs += (float)deltaUs;
                // frameCount counts every call, drawn or skipped, and droppedCount counts the
                // skipped ones, both over elapsedUs. Example: 60 calls over 1000000 us give fps
                // 60. Subtracting the report interval instead of zeroing carries the overshoot
                // into the next window.
                if (fpsCounter.elapsedUs > fpsCounter.reportIntervalUs) {
                    fpsCounter.fps = fpsCounter.frameCount * 1000000.0f / fpsCounter.elapsedUs;
                    fpsCounter.droppedFps = fpsCounter.droppedCount * 1000000.0f / fpsCounter.elapsedUs;
                    fpsCounter.frameCount = 0L;
                    fpsCounter.droppedCount = 0L;
                    fpsCounter.elapsedUs -= fpsCounter.reportIntervalUs;
                }
                fpsCounter.lastTimeUs = currentTimeUs;
            }
            if (skipped) {
                return true;
            }
        }

        // render frame.
        if (onDrawFrame(ignoreWindowSize)) {
            // Presents only when the subclass reports that it drew something.
            egl.render();
        }

        return true;
    }

    /**
     * Order matters: onRelease runs while the native context still exists, and only then is the
     * context released. Quitting the looper ends Looper.loop in runRenderLoop, so the thread
     * finishes. Clearing renderHandler makes later post calls queue into pendingTasks, and message
     * 3 tells the main thread that teardown is done.
     */
    private synchronized void destroy(boolean forceDestroy) {
        onRelease();

        if (egl != null) {
            egl.release();
        }
        if (surface != null && forceDestroy) {
            surface.release();
            surface = null;
        }
        ready = false;
        stopped = false;
        if (renderHandler != null) {
            if (renderHandler.getLooper() != null) {
                renderHandler.getLooper().quit();
            }
        }
        renderHandler = null;
        choreographer = null;

        if (mainHandler != null) {
            Message msg = mainHandler.obtainMessage(3);
            mainHandler.sendMessage(msg);
        }
    }

    // Runs on the render thread: creates the EGL context, then enters the looper.
    void runRenderLoop(ConditionVariable started) {
        try {
            Message startMsg = mainHandler.obtainMessage(0);
            mainHandler.sendMessage(startMsg);
            // All setup runs under the renderer lock, so requestResize and other synchronized
            // calls from other threads wait until the startup frame is done.
            synchronized (this) {
                // A release requested before this point ends the thread without creating a
                // context.
                if (stopped) {
                    return;
                }
                if (surface != null) {
                    EglRendererHandle handle = egl;
                    Surface windowSurface = surface;
                    handle.ensureCreated();
                    handle.initAttempted = false;
                    boolean created = EGLRendererJNI.createWithWindow(handle.handle, windowSurface, handle.glVersion, handle.glEsVersionBit, false, 0L);
                    // A failed OpenGL ES 3 request is retried once with the default values;
                    // resetVersion succeeds here because contextCreated is still false.
                    if (!created && handle.glVersion == 3) {
                        handle.resetVersion();
                        created = EGLRendererJNI.createWithWindow(handle.handle, windowSurface, handle.glVersion, 4, false, 0L);
                    }
                    if (!created) {
                        throw new Exception("Could not createWithSurface EGLRenderer. glVersion: " + handle.glVersion
                                + " glEsVersionBit: " + handle.glEsVersionBit);
                    }
                    handle.contextCreated = true;
                } else {
                    // Without a window surface, a pixel buffer of positive size is required;
                    // otherwise the thread ends without any error message.
                    if (pbufferWidth <= 0 || pbufferHeight <= 0) {
                        return;
                    }
                    EglRendererHandle handle = egl;
                    int bufferWidth = pbufferWidth;
                    int bufferHeight = pbufferHeight;
                    handle.ensureCreated();
                    handle.initAttempted = false;
                    boolean created = EGLRendererJNI.createWithPixelBuffer(handle.handle, bufferWidth, bufferHeight, handle.glVersion, handle.glEsVersionBit, false,
                            0L);
                    if (!created && handle.glVersion == 3) {
                        handle.resetVersion();
                        created = EGLRendererJNI.createWithPixelBuffer(handle.handle, bufferWidth, bufferHeight, 2, 4, false, 0L);
                    }
                    if (!created) {
                        throw new Exception("Could not createWithPixelBuffer EGLRenderer. glVersion: " + handle.glVersion
                                + " glEsVersionBit: " + handle.glEsVersionBit);
                    }
                    handle.contextCreated = true;
                }
                // The size is read back from the native surface rather than taken from any
                // request.
                width = EGLRendererJNI.getWidth(egl.handle);
                height = EGLRendererJNI.getHeight(egl.handle);
                onSizeReady(width, height);
                clock.setElapsed(0L);
                clock.start();
                // Queued tasks are posted to this thread's own looper in submission order, so they
                // run only once Looper.loop starts below.
                for (Runnable runnable = pendingTasks.poll(); runnable != null; runnable = pendingTasks.poll()) {
                    renderHandler.post(runnable);
                }
                if (!renderFrame(true)) {
                    return;
                }
                ready = true;
            }
            Message readyMsg = mainHandler.obtainMessage(1);
            mainHandler.sendMessage(readyMsg);
        } catch (Throwable t) {
            Message errorMsg = mainHandler.obtainMessage(2, t);
            mainHandler.sendMessage(errorMsg);
            return;
        } finally {
            // Every exit path opens started, so the thread blocked in surfaceCreated is always
            // released.
            started.open();
        }
        // Starts the frame chain, which continues while frames are owed or continuous is set.
        if (frameCallback != null) {
            choreographer.postFrameCallback(frameCallback);
        } else {
            renderHandler.post(loopTask);
        }
        // Blocks until destroy quits this looper.
        Looper.loop();
    }

    protected abstract void onRelease();
    protected void onMessage(Message msg) {}
    /**
     * Called once per context creation with the native surface size; an exception thrown here is
     * reported as message 2.
     */
    protected abstract void onSizeReady(int width, int height) throws Exception;
    protected abstract void onSizeChanged(int width, int height);
    /**
     * Return true to have the frame presented through egl.render.
     */
    protected abstract boolean onDrawFrame(boolean ignoreWindowSize);

    /**
     * Frame driver for non-vsync mode. It decrements pendingFrames before drawing and reposts
     * itself while frames remain. Example: after scheduleFrame(3) it runs three times (3 to 2, 2
     * to 1, 1 to 0) and then stops unless continuous is set.
     */
    final class RenderTask implements Runnable {
        public final void run() {
            boolean hasPending;
            synchronized (frameLock) {
                if (pendingFrames > 0) {
                    --pendingFrames;
                }
                hasPending = pendingFrames > 0;
            }
            if (!renderFrame(false)) {
                return;
            }
            if (continuous || hasPending) {
                if (renderHandler != null) {
                    renderHandler.post(this);
                }
            }
        }
    }

    /**
     * Frame driver for vsync mode, with the same counting as RenderTask, but reposted through the
     * Choreographer so each frame waits for the next display vsync.
     */
    final class FrameTask implements Choreographer.FrameCallback {
        @Override
        public final void doFrame(long frameTimeNanos) {
            boolean hasPending;
            synchronized (frameLock) {
                if (pendingFrames > 0) {
                    --pendingFrames;
                }
                hasPending = pendingFrames > 0;
            }
            if (!renderFrame(false)) {
                return;
            }
            if (continuous || hasPending) {
                // choreographer is null after destroy, which ends the chain.
                if (choreographer != null) {
                    choreographer.postFrameCallback(this);
                }
            }
        }
    }
}
