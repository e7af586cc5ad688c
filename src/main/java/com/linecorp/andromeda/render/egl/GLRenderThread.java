/*
 * Runs a dedicated thread that owns one EGL context and drives rendering with it. Other threads
 * post work through a lock-guarded queue or set flags for pause, render request and exit. The loop
 * in eglRun either runs one queued task or, once a producer, an attached surface and a render
 * request are all present, makes the context current and asks native code to draw. Attached
 * producers, consumers and filters get initGLResource and releaseGLResource calls as the context
 * becomes current or stops being current, and tracked EGL surface handles let the context move to
 * another surface when one is removed or replaced. exitThreadAndWait returns only after run has
 * set exited, so the thread must have been started.
 */
package com.linecorp.andromeda.render.egl;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.linecorp.andromeda.common.AndromedaLog;
import com.linecorp.andromeda.common.jni.NativeInstance;
import com.linecorp.andromeda.common.jni.NativeInstanceHolder;
import com.linecorp.andromeda.render.jni.RenderNativeBaseDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class GLRenderThread extends Thread implements NativeInstanceHolder {
    private static final String NAME_PREFIX = "AEGLThread-";

    /**
     * FIFO of pending tasks, guarded by lock; eglRun takes tasks from the front, and run's final
     * block releases and clears whatever is left.
     */
    private final List<Runnable> eventQueue = new ArrayList<>();
    private final EGLCore core = new EGLCore();

    /**
     * Single monitor for every flag, the queue and the surface counter; BlockingRunnable notifies
     * on this same object, so callers waiting in runOnThread, exitThreadAndWait and the loop all
     * wake on one notifyAll.
     */
    private final Object lock = new Object();

    private @Nullable GLTextureProducer textureProducer;
    private Set<GLTextureConsumer> textureConsumerSet = new ArraySet<>();
    private Set<GLContextResource> filterSet = new ArraySet<>();
    /**
     * Non-zero EGL surface handles; when the context is made current, the first handle the set
     * iterates is used.
     */
    private Set<Long> eglSurfaceSet = new ArraySet<>();

    private boolean hasGLContext = false;
    /**
     * True only while the context is current on a surface and the attached resources have been
     * given initGLResource.
     */
    private boolean isContextAttached = false;

    private boolean requestExit = false;
    private boolean exited = false;
    private boolean paused = false;
    private boolean renderRequested = false;

    private boolean lostGLContext = false;
    /**
     * Reset for each newly created context so initGL runs once per context, not on every
     * re-attach.
     */
    private boolean glContextInitialized = false;
    /**
     * Set when surface replacement left no current surface without releasing GL resources;
     * attachGLContext then re-attaches without calling onGLActivated again.
     */
    private boolean contextDetachedWithoutGlRelease = false;

    private long glContextHandle = 0;

    /**
     * Rendering needs this above zero; it has no lower bound, so a detach without a matching
     * attach leaves it negative and blocks rendering.
     */
    private int attachedSurfaceCount = 0;

    private final RenderNativeBaseDelegate nativeBaseDelegate = new RenderNativeBaseDelegate(this, core);

    @NonNull
    @Override
    public final NativeInstance getNativeInstance() {
        return nativeBaseDelegate.getNativeInstance();
    }

    @NonNull
    private EGLNativeInterface getEGLInterface() {
        return nativeBaseDelegate.getNativeInterface().getEGLInterface();
    }

    @NonNull
    final EGLCore getEGLCore() {
        return core;
    }

    /**
     * Sets requestExit and wakes the loop; eglRun returns on its next check, and run's final block
     * sets exited and notifies, ending this wait. An interrupt is re-flagged and the wait
     * continues.
     */
    public final void exitThreadAndWait() {
        synchronized (lock) {
            AndromedaLog.debug(toString(), "exitThreadAndWait");
            requestExit = true;

            lock.notifyAll();
            while (!exited) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Requests made before the loop wakes collapse into one draw, because eglRun clears the flag
     * once per frame.
     */
    public final void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    /**
     * Runs synchronously on the render thread. The old producer's GL resources are released only
     * if the context is current, then it is detached and native code is handed address 0. A null
     * or refused producer leaves no producer set, which stops rendering.
     */
    public final void setTextureProducer(@Nullable final GLTextureProducer producer) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                if (textureProducer != null) {
                    if (isContextAttached) {
                        textureProducer.releaseGLResource();
                    }
                    textureProducer.detachThread();
                    getEGLInterface().threadSetTextureProducer(getNativeInstance().address, 0);
                    textureProducer = null;
                }

                if (attachResource(producer)) {
                    textureProducer = producer;

                    if (isContextAttached) {
                        textureProducer.initGLResource();
                    }
                    getEGLInterface().threadSetTextureProducer(getNativeInstance().address, textureProducer.getNativeInstance().address);
                }
            }
        }, true);
    }

    public final void addTextureConsumer(@NonNull final GLTextureConsumer consumer) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                // attachThread is called before the duplicate check, so adding a consumer that is
                // already present still calls attachThread but skips init and the native call.
                if (attachResource(consumer)) {
                    if (textureConsumerSet.add(consumer)) {
                        if (isContextAttached) {
                            consumer.initGLResource();
                        }
                        getEGLInterface().threadAddTextureConsumer(getNativeInstance().address, consumer.getNativeInstance().address);
                        // Runs on the render thread outside the lock, so the new consumer gets a
                        // frame without waiting for an outside request.
                        requestRender();
                    }
                }
            }
        }, true);
    }

    public final void removeTextureConsumer(@NonNull final GLTextureConsumer renderer) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                // Only a consumer actually in the set is released (while the context is current),
                // detached and removed from native code; unknown consumers are ignored.
                if (textureConsumerSet.remove(renderer)) {
                    if (isContextAttached) {
                        renderer.releaseGLResource();
                    }
                    renderer.detachThread();
                    getEGLInterface().threadRemoveTextureConsumer(getNativeInstance().address, renderer.getNativeInstance().address);
                }
            }
        }, true);
    }

    public final void addFilter(@NonNull final GLFilter filter) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                if (attachResource(filter)) {
                    if (filterSet.add(filter)) {
                        if (isContextAttached) {
                            filter.initGLResource();
                        }
                        getEGLInterface().threadAddFilter(getNativeInstance().address, filter.getNativeInstance().address);
                    }
                }
            }
        }, true);
    }

    public final void removeFilter(@NonNull final GLFilter filter) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                if (filterSet.remove(filter)) {
                    if (isContextAttached) {
                        filter.releaseGLResource();
                    }
                    filter.detachThread();
                    getEGLInterface().threadRemoveFilter(getNativeInstance().address, filter.getNativeInstance().address);
                }
            }
        }, true);
    }

    /**
     * A null resource is refused; otherwise the resource's own attachThread decides.
     */
    private boolean attachResource(@Nullable GLContextResource resource) {
        return resource != null && resource.attachThread(this);
    }

    /**
     * Resume thread.
     */
    public final void resumeThread() {
        synchronized (lock) {
            AndromedaLog.debug(toString(), "resumeThread");
            // Also requests a render, so a frame is drawn after resuming even if no request came
            // in while paused.
            paused = false;
            requestRender();
            lock.notifyAll();
        }
    }

    /**
     * Pause thread.
     */
    public final void pauseThread() {
        synchronized (lock) {
            AndromedaLog.debug(toString(), "pauseThread");
            paused = true;
            lock.notifyAll();
        }
    }

    /**
     * Run runnable on thread and return immediately
     */
    public final void runOnThread(@Nullable final Runnable runnable) {
        runOnThread(runnable, false);
    }

    /**
     * Run runnable on thread; if waitForFinish is set, return after it has finished
     */
    public final void runOnThread(@Nullable final Runnable runnable, boolean waitForFinish) {
        // A null runnable is ignored.
        if (runnable == null) {
            return;
        }

        // On the render thread the task runs inline; queuing it and waiting would block forever,
        // since only this thread drains the queue.
        if (Thread.currentThread() == this) {
            runnable.run();
            return;
        }

        if (waitForFinish) {
            // Once the thread has exited, enqueueTask refuses the task, so it never runs and this
            // returns without waiting. An interrupt during the wait is remembered and restored
            // only after the task has finished.
            final BlockingRunnable br = new BlockingRunnable(runnable, lock);
            if (enqueueTask(br)) {
                boolean interrupted = false;
                synchronized (lock) {
                    while (!br.finished) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            enqueueTask(runnable);
        }
    }

    final boolean isGLActive() {
        return isContextAttached;
    }

    /**
     * Gets thread egl context
     * @return egl context handle, 0 if none
     */
    public final long getEglContext() {
        return glContextHandle;
    }

    /**
     * Tasks are refused after exit because nothing would ever drain the queue again.
     */
    private boolean enqueueTask(Runnable task) {
        synchronized (lock) {
            if (!exited) {
                eventQueue.add(task);
                lock.notifyAll();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void run() {
        setName(NAME_PREFIX + getId());

        try {
            try {
                // The native side is attached before EGL setup; if core.init fails, the loop is
                // skipped but the cleanup below still runs.
                getEGLInterface().threadAttachThread(nativeBaseDelegate.getNativeInstance().address, this);
                if (core.init()) {
                    eglRun();
                }
            } catch (Throwable e) {
                AndromedaLog.error(toString(), Log.getStackTraceString(e));
            } finally {
                // release pending tasks and detach resources
                synchronized (lock) {
                    // Set under the lock before waiters are released, so any enqueueTask racing
                    // with shutdown is refused instead of left unrun.
                    exited = true;

                    // Queued tasks never ran; marking blocking ones finished releases their
                    // callers in runOnThread, while plain tasks are just dropped.
                    for (Runnable task : eventQueue) {
                        if (task instanceof BlockingRunnable) {
                            final BlockingRunnable br = (BlockingRunnable) task;
                            // br.lock is this same lock object, so this nested synchronized
                            // re-enters a monitor already held.
                            synchronized (br.lock) {
                                br.finished = true;
                                br.lock.notifyAll();
                            }
                        }
                    }
                    eventQueue.clear();

                    // GL resources were already released by eglRun's final releaseContext, so
                    // resources are only detached here.
                    if (textureProducer != null) textureProducer.detachThread();
                    for (GLTextureConsumer renderer : textureConsumerSet) {
                       renderer.detachThread();
                    }
                    for (GLContextResource filter : filterSet) {
                        filter.detachThread();
                    }

                    lock.notifyAll();
                }
                AndromedaLog.debug(toString(), "Exited");
            }
        } finally {
            // Native release and detach sit in the outer finally, so they run even if the cleanup
            // above throws.
            core.release();
            getEGLInterface().threadDetachThread(nativeBaseDelegate.getNativeInstance().address);
        }
    }

    private void eglRun() throws Throwable {
        Runnable task = null;

        try {
            while (true) {
                synchronized (lock) {
                    while (true) {
                        // Exit is checked before anything else on each pass, so tasks still queued
                        // are not run; run releases them instead.
                        if (requestExit) {
                            return;
                        }

                        // A lost context is destroyed under the lock; the next frame recreates it
                        // through initContext.
                        if (lostGLContext) {
                            AndromedaLog.debug(toString(), "Lost context");
                            lostGLContext = false;
                            releaseContext();
                        }

                        // Tasks take priority over drawing. Only one task is taken per pass, and
                        // it runs after the lock is released so other threads can keep posting.
                        if (!eventQueue.isEmpty()) {
                            task = eventQueue.remove(0);
                            break;
                        } else if (!ableToRender()) {
                            // Sleeps until some notifyAll, then re-checks exit, lost context,
                            // queue and render readiness.
                            lock.wait();
                        } else {
                            // Cleared before drawing, so a request arriving during the draw
                            // produces another frame.
                            renderRequested = false;

                            if (!hasGLContext) {
                                // Failing to create a context ends the loop and so the thread.
                                if (!initContext()) {
                                    return;
                                }
                            }
                            break;
                        }
                    }
                }

                if (task != null) {
                    task.run();
                    task = null;
                } else {
                    // Runs outside the lock, before the attempt to make the context current.
                    for (GLTextureConsumer renderer : textureConsumerSet) {
                        renderer.prepareEGLSurfaceIfNeeded();
                    }

                    // If no surface handle is known, attachGLContext fails and the frame is
                    // skipped. Because renderRequested is already cleared, nothing redraws until
                    // the next request. Example: attachedSurfaceCount is 1 but eglSurfaceSet is
                    // empty, so the draw is dropped.
                    if (isContextAttached || attachGLContext()) {
                        // The producer is non-null here: ableToRender checked it under the lock,
                        // and it changes only in tasks run on this thread.
                        textureProducer.prepareDraw();

                        getEGLInterface().threadDraw(getNativeInstance().address);
                    }
                }
            }
        } finally {
            // The context is released whether the loop returned or threw.
            synchronized (lock) {
                releaseContext();
                lock.notifyAll();
            }
        }
    }

    private boolean ableToRender() {
        return !paused &&
               renderRequested &&
               attachedSurfaceCount > 0 &&
               textureProducer != null;
    }

    /**
     * A returned handle of 0 means creation failed. glContextInitialized is cleared first so
     * initGL runs on the new context.
     */
    private boolean initContext() {
        if (hasGLContext) {
            return true;
        }

        glContextInitialized = false;
        glContextHandle = core.createContext();

        if (glContextHandle == 0) {
            AndromedaLog.debug(toString(), "Fail to create egl context");
            return false;
        }

        AndromedaLog.debug(toString(), "init egl context : " + glContextHandle);
        hasGLContext = true;

        return true;
    }

    /**
     * The context is detached first so resources are released while it is still current, then
     * destroyed.
     */
    private void releaseContext() {
        if (hasGLContext) {
            hasGLContext = false;

            detachGLContext();

            AndromedaLog.debug(toString(), "release egl context : " + glContextHandle);

            //noinspection ConstantConditions
            if (glContextHandle != 0) {
                core.destroyContext(glContextHandle);
                glContextHandle = 0;
            }
        }
    }

    /**
     * Needs a created context and at least one known surface. After a replacement detach,
     * resources are still alive, so that branch skips onGLActivated.
     */
    private boolean attachGLContext() {
        if (!hasGLContext) {
            return false;
        }

        if (isContextAttached) {
            return true;
        }

        if (contextDetachedWithoutGlRelease) {
            if (eglSurfaceSet.size() > 0 && core.makeCurrent(glContextHandle, eglSurfaceSet.iterator().next())) {
                AndromedaLog.debug(toString(), "Succeed make current(GL Initialize ignored) - context : " + glContextHandle);
                contextDetachedWithoutGlRelease = false;
                isContextAttached = true;
                return true;
            }
        } else {
            if (eglSurfaceSet.size() > 0 && core.makeCurrent(glContextHandle, eglSurfaceSet.iterator().next())) {
                AndromedaLog.debug(toString(), "Succeed make current - context : " + glContextHandle);
                isContextAttached = true;

                onGLActivated();

                return true;
            }
        }

        AndromedaLog.debug(toString(), "Fail to make current");

        return false;
    }

    /**
     * onGLDeactivated runs before the context is unbound, so releaseGLResource still has a current
     * context.
     */
    private void detachGLContext() {
        if (isContextAttached) {
            isContextAttached = false;
            onGLDeactivated();
            core.makeCurrent(0, 0);
            AndromedaLog.debug(toString(), "No current context");
        }
    }

    /* package */ final void onSurfaceAttached() {
        attachedSurfaceCount++;
    }

    /* package */ final void onSurfaceDetached() {
        attachedSurfaceCount--;
    }

    /* package */ final void addEGLSurface(long eglSurfaceHandle) {
        if (eglSurfaceHandle != 0) {
            eglSurfaceSet.add(eglSurfaceHandle);
            requestRender();
        }
    }

    /* package */ final void addEGLSurfaceOnReplace(long eglSurfaceHandle) {
        if (eglSurfaceHandle != 0) {
            eglSurfaceSet.add(eglSurfaceHandle);

            if (core.getCurrentSurface() == 0 && hasGLContext) {
                if (core.makeCurrent(glContextHandle, eglSurfaceHandle)) {
                    contextDetachedWithoutGlRelease = false;
                }
            }

            requestRender();
        }

        if (contextDetachedWithoutGlRelease) {
            AndromedaLog.debug(toString(), "No current context by surface replacement failure");
            isContextAttached = false;
        }
    }

    /* package */ final void removeEGLSurface(long eglSurfaceHandle) {
        if (eglSurfaceHandle != 0) {
            eglSurfaceSet.remove(eglSurfaceHandle);

            if (core.getCurrentSurface() == eglSurfaceHandle) {
                if (eglSurfaceSet.size() > 0 && core.makeCurrent(glContextHandle, eglSurfaceSet.iterator().next())) {
                    // DO NOTHING
                } else {
                    detachGLContext();
                }
            }
        }
    }

    /*package*/ final void removeEGLSurfaceOnReplace(long eglSurfaceHandle) {
        if (eglSurfaceHandle != 0) {
            eglSurfaceSet.remove(eglSurfaceHandle);

            if (core.getCurrentSurface() == eglSurfaceHandle) {
                if (eglSurfaceSet.size() > 0 && core.makeCurrent(glContextHandle, eglSurfaceSet.iterator().next())) {
                    // DO NOTHING
                } else {
                    core.makeCurrent(0, 0);
                    contextDetachedWithoutGlRelease = true;
                }
            }
        }
    }

    /**
     * initGL runs once per context, then every attached resource creates its GL objects.
     */
    private void onGLActivated() {
        if (!glContextInitialized) {
            initGL();
            glContextInitialized = true;
        }

        if (textureProducer != null) textureProducer.initGLResource();
        for (GLTextureConsumer renderer : textureConsumerSet) {
            renderer.initGLResource();
        }
        for (GLContextResource filter : filterSet) {
            filter.initGLResource();
        }
    }

    private void onGLDeactivated() {
        if (textureProducer != null) textureProducer.releaseGLResource();
        for (GLTextureConsumer renderer : textureConsumerSet) {
            renderer.releaseGLResource();
        }
        for (GLContextResource filter : filterSet) {
            filter.releaseGLResource();
        }
    }

    /**
     * Alignment of 1 allows tightly packed pixel rows. Depth, stencil, scissor and culling are
     * turned off. The draw framebuffer bound when the context is first made current is reported to
     * native code as the system framebuffer.
     */
    private void initGL() {
        final int[] frameBuffer = new int[] {0};

        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT,   1);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(false);
        GLES20.glDisable(GLES20.GL_CULL_FACE); // set default values;
        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glGetIntegerv(GLES30.GL_DRAW_FRAMEBUFFER_BINDING, frameBuffer, 0);

        getEGLInterface().threadSetSystemFrameBufferId(getNativeInstance().address, frameBuffer[0]);
    }

    private void onGLContextLost() {
        lostGLContext = true;
    }

    @NonNull
    @Override
    public final String toString() {
        // Identifies the thread by its native instance address in log messages.
        return "GLRenderThread(" + getNativeInstance().address + ")";
    }

    /**
     * finished is written and read under the shared lock. The finally sets it even if the task
     * throws, though the exception still reaches eglRun and ends the loop.
     */
    static class BlockingRunnable implements Runnable {
        boolean finished     = false;

        final Runnable runnable;
        final Object lock;

        BlockingRunnable(Runnable runnable, Object lock) {
            this.runnable = runnable;
            this.lock     = lock;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } finally {
                synchronized (lock) {
                    finished = true;
                    lock.notifyAll();
                }
            }
        }
    }
}
