/*
 * Runs an Android camera behind a set of synchronized methods: they record the wanted state
 * (listeners, preferred config, surface, camera type) on the caller's thread and post requests to
 * CameraEventHandler. That handler drives an ACamera core on a HandlerThread owned by this
 * instance. Results go back through OutgoingEventHandler, which snapshots the camera state and
 * calls ServiceListener on the given looper or the main one. start() builds a CurrentCamera and
 * queues E_OPEN; a successful open queues E_START, which queues E_START_PREVIEW once a surface is
 * known. stop() and failures queue E_STOP, and release() queues E_RELEASE to quit the thread.
 * currCamera is non-null from start() until internalStop, and CurrentCamera carries the listeners
 * the handler reads as each message runs.
 */
package com.linecorp.yuki.camera.android;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class YukiCameraService {

    /**
     * Message text for the exception given to onFail when an open ends in eviction, either from
     * the start callback's result or from ACamera.isCameraEvicted in E_OPEN.
     */
    public static final String MSG_CAMERA_ERROR_EVICTED = "CameraErrorEvicted";
    public static final String MSG_NOT_SUPPORTED_CAMERA_BY_ERROR = "NotSupportedCameraByError";
    public static final String MSG_NOT_READY = "NotReady";
    public static final String MSG_UNKNOWN = "Unknown";
    private static final String TAG = "YukiCameraService";

    /**
     * Shared by all instances, so each service gets its own cameraLockId.
     */
    private static AtomicLong cameraLockNum = new AtomicLong(0);
    /**
     * Wait limit handed to CameraUtils.lockCamera before each open in E_OPEN.
     */
    private static final long TIME_TO_WAIT_CAMERA_OPEN = 7000L;
    /**
     * A single instance per service, so removeCallbacks in requestFocus and InternalFocusListener
     * cancels exactly the reset scheduled earlier.
     */
    private final CancelAndResetFocusRunnable cancelAndResetFocusRunnable =
            new CancelAndResetFocusRunnable();
    private final Context context;
    private final OutgoingEventHandler outGoingEventHandler;
    /**
     * Key under which E_OPEN takes the CameraUtils camera lock, and E_STOP and the reopen path of
     * E_CHANGE_CONFIG release it.
     */
    private final String cameraLockId;
    /**
     * Set to null by release(); after that start() throws, and runOnCameraHandler,
     * removeOnCameraHandler and InternalFocusListener do nothing.
     */
    private CameraEventHandler cameraEventHandler;
    /**
     * Mutated in place by the single-value setters and replaced by a clone in setPreferredConfig;
     * the instance current when start() runs is handed to the new core.
     */
    private CameraPreferredConfig preferredConfig;
    /**
     * Non-null from start() until internalStop; isStarted() reports it. Posted runnables copy it
     * to a local, so they act on the camera they were posted for even after a later start replaces
     * it.
     */
    private CurrentCamera currCamera;
    /**
     * At most one of surfaceHolder and surfaceTexture is non-null after either setter runs,
     * because each setter clears the other.
     */
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;
    /**
     * Listeners kept here are copied into the CurrentCamera built by start(); later changes are
     * forwarded to it on the camera thread.
     */
    private ServiceListener listener;
    private ACamera.OnPreviewListener previewListener;
    private ACamera.OnFaceDetectionListener faceDetectionListener;
    /**
     * Null means CAMERA1 when start() picks the core.
     */
    private CameraType cameraType;

    /**
     * Listener callbacks are delivered on the main looper.
     */
    @Keep
    public YukiCameraService(Context context) {
        this(context, null);
    }

    /**
     * originalLooper chooses the thread that runs ServiceListener callbacks, and null falls back
     * to the main looper. Each instance starts its own HandlerThread for all camera work, and that
     * thread runs until release() queues E_RELEASE, which quits its looper.
     */
    @Keep
    public YukiCameraService(Context context, Looper originalLooper) {
        this.context = context.getApplicationContext();
        final Looper looper = originalLooper == null ? Looper.getMainLooper() : originalLooper;
        outGoingEventHandler = new OutgoingEventHandler(looper);
        // The shared counter makes the ids distinct: the first instance built gets
        // YukiCameraServiceLockId_1 and the second YukiCameraServiceLockId_2.
        cameraLockId = "YukiCameraServiceLockId_" + cameraLockNum.incrementAndGet();
        HandlerThread anotherThread = new HandlerThread(TAG);
        anotherThread.start();
        cameraEventHandler =
                new CameraEventHandler(this, anotherThread.getLooper(), outGoingEventHandler);
        this.preferredConfig = new CameraPreferredConfig();
    }

    /**
     * Takes effect at the next start(); a camera that is already running keeps its type.
     */
    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * The context is not read, and a null type gives false; start() uses this to walk the fallback
     * chain.
     */
    public static boolean isSupportCameraType(Context context, CameraType cameraType) {
        return cameraType != null && Build.VERSION.SDK_INT >= cameraType.getMinSdk();
    }

    /**
     * True on SDK 26 and above; the context is not read.
     */
    public static boolean isRecommendHighResolutionPicture(Context context) {
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * The listener is stored for the next start(). With a running camera it is also posted to that
     * camera's CurrentCamera, so events handled before the post runs still go to the previous
     * listener.
     */
    @Keep
    public synchronized void setOnCameraManagerListener(final ServiceListener listener) {
        this.listener = listener;
        if (currCamera == null) return;
        final CurrentCamera passedCurrentCamera = currCamera;
        cameraEventHandler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners given before the camera has started are stored in CurrentCamera and
                // picked up from there by the E_START handler.
                passedCurrentCamera.setServiceListener(listener);
            }
        });
    }

    /**
     * Stored for the next start(). With a running camera it is posted to CurrentCamera and, if the
     * core has already started, set on the core too; otherwise E_START sets it from CurrentCamera.
     */
    @Keep
    public synchronized void setOnPreviewListener(final ACamera.OnPreviewListener previewListener) {
        this.previewListener = previewListener;
        if (currCamera == null) return;
        final CurrentCamera passedCurrentCamera = currCamera;
        cameraEventHandler.post(new Runnable() {
            @Override
            public void run() {
                passedCurrentCamera.setPreviewListener(previewListener);
                if (!passedCurrentCamera.cameraCore.isStarted()) return;
                passedCurrentCamera.cameraCore.setOnPreviewListener(previewListener);
            }
        });
    }

    /**
     * Takes the same path as setOnPreviewListener, for face detection callbacks.
     */
    @Keep
    public synchronized void setOnFaceDetectionListener(
            final ACamera.OnFaceDetectionListener faceDetectionListener) {
        this.faceDetectionListener = faceDetectionListener;
        if (currCamera == null) return;
        final CurrentCamera passedCurrentCamera = currCamera;
        cameraEventHandler.post(new Runnable() {
            @Override
            public void run() {
                passedCurrentCamera.setFaceDetectionListener(faceDetectionListener);
                if (!passedCurrentCamera.cameraCore.isStarted()) return;
                passedCurrentCamera.cameraCore.setOnFaceDetectionListener(faceDetectionListener);
            }
        });
    }

    /**
     * These queries read the core directly on the calling thread and answer false when no camera
     * has been started.
     */
    public boolean isSupportSystemShutterSound() {
        if (currCamera == null || currCamera.cameraCore == null) return false;
        return currCamera.cameraCore.isSupportSystemShutterSound();
    }

    @Keep
    public synchronized boolean isSupportZoom() {
        if (currCamera == null || currCamera.cameraCore == null) return false;
        return currCamera.cameraCore.isSupportZoom();
    }

    public boolean isSupportFlashMode(String flashMode) {
        if (currCamera == null || currCamera.cameraCore == null) return false;
        return currCamera.cameraCore.isSupportFlash(flashMode);
    }

    public boolean isSupportFocusMode(String focusMode) {
        if (currCamera == null || currCamera.cameraCore == null) return false;
        return currCamera.cameraCore.isSupportFocus(focusMode);
    }

    /**
     * The ratio is kept in the preferred config and queued as E_CHANGE_ZOOM_RATIO. That request
     * replaces an earlier pending one and is dropped unless the preview is running when it is
     * handled.
     */
    @Keep
    public synchronized void setZoomRatio(float zoomRatio) {
        preferredConfig.setZoomRatio(zoomRatio);
        if (currCamera == null) return;
        cameraEventHandler.requestChangeZoomRatio(currCamera, zoomRatio);
    }

    /**
     * The mode is stored in the preferred config. A started core applies it on the camera thread
     * and then reports onChangedConfig to the service's listener field, read when the runnable
     * runs.
     */
    @Keep
    public synchronized void setFlashMode(final String flashMode) {
        preferredConfig.setFlashMode(flashMode);
        if (currCamera == null) return;
        final CurrentCamera passedCurrentCamera = currCamera;
        cameraEventHandler.post(new Runnable() {
            @Override
            public void run() {
                // 이 루틴은 cameraEventHandler를 통해 실행된다.
                if (!passedCurrentCamera.cameraCore.isStarted()) return;
                passedCurrentCamera.cameraCore.changeFlashMode(flashMode);
                outGoingEventHandler.dispatchChangedConfig(passedCurrentCamera.cameraCore, listener);
            }
        });
    }

    /**
     * Takes the same path as setFlashMode, for the focus mode.
     */
    @Keep
    public synchronized void setFocusMode(final String focusMode) {
        preferredConfig.setFocusMode(focusMode);
        if (currCamera == null) return;
        final CurrentCamera passedCurrentCamera = currCamera;
        cameraEventHandler.post(new Runnable() {
            @Override
            public void run() {
                // 이 루틴은 cameraEventHandler를 통해 실행된다.
                if (!passedCurrentCamera.cameraCore.isStarted()) return;
                passedCurrentCamera.cameraCore.changeFocusMode(focusMode);
                outGoingEventHandler.dispatchChangedConfig(passedCurrentCamera.cameraCore, listener);
            }
        });
    }

    /**
     * Takes the same path as setFlashMode; the fps value is passed to changePreviewFps without any
     * range check here.
     */
    @Keep
    public synchronized void setPreviewFps(final int fps) {
        preferredConfig.setFps(fps);
        if (currCamera == null) return;
        final CurrentCamera passedCurrentCamera = currCamera;
        cameraEventHandler.post(new Runnable() {
            @Override
            public void run() {
                // 이 루틴은 cameraEventHandler를 통해 실행된다.
                if (!passedCurrentCamera.cameraCore.isStarted()) return;
                passedCurrentCamera.cameraCore.changePreviewFps(fps);
                outGoingEventHandler.dispatchChangedConfig(passedCurrentCamera.cameraCore, listener);
            }
        });
    }

    /**
     * A null area returns without calling the listener; otherwise the area is wrapped in a
     * one-element list for the list overload.
     */
    public synchronized void requestFocus(CameraMeta.Area focusArea,
                                          final long focusLockDuration,
                                          final ACamera.OnAutoFocusListener listener) {
        if (focusArea == null) return;
        List<CameraMeta.Area> focusAreas = new ArrayList<>(1);
        if (focusArea != null) {
            focusAreas.add(focusArea);
        }
        requestFocus(focusAreas, focusLockDuration, listener);
    }

    /**
     * With no camera, onFocusFailed runs at once on the caller's thread; otherwise the preview
     * check and the focus call run on the camera thread.
     */
    public synchronized void requestFocus(final List<CameraMeta.Area> focusAreaList,
                                          final long focusLockDuration,
                                          final ACamera.OnAutoFocusListener listener) {
        if (currCamera == null) {
            if (listener != null) {
                listener.onFocusFailed(new Exception("Maybe, Camera has not been initialized yet."));
            }
            return;
        }
        final CurrentCamera passedCurrentCamera = currCamera;
        // A pending reset from an earlier successful focus is removed first, so it cannot undo the
        // focus requested now.
        cameraEventHandler.removeCallbacks(cancelAndResetFocusRunnable);
        cameraEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!passedCurrentCamera.cameraCore.isPreviewStarted()) {
                    if (listener != null) {
                        listener.onFocusFailed(
                                new Exception("Maybe, Camera has not been initialized yet."));
                    }
                    return;
                }
                // The wrapper forwards every result and, on success, schedules the reset after
                // focusLockDuration.
                passedCurrentCamera.cameraCore.requestFocus(
                        focusAreaList,
                        new InternalFocusListener(focusLockDuration, listener));
            }
        });
    }

    /**
     * The core's cancelAndResetFocus runs on the camera thread, and only while the preview is
     * running; a reset already scheduled by InternalFocusListener stays queued.
     */
    public synchronized void cancelAndResetFocus() {
        if (currCamera == null) return;
        final CurrentCamera passedCurrentCamera = currCamera;
        cameraEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!passedCurrentCamera.cameraCore.isPreviewStarted()) return;
                passedCurrentCamera.cameraCore.cancelAndResetFocus();
            }
        });
    }

    @Keep
    public synchronized void setPreferredConfig(CameraPreferredConfig config) {
        // Skipped when equal, so only a config that actually differs sends a change message; a
        // clone is kept so later changes by the caller do not reach the service.
        if (preferredConfig.equals(config)) return;
        this.preferredConfig = config.clone();
        // A change is queued only while a camera is running; otherwise the clone is used when
        // start() creates the next core.
        if (isStarted()) {
            cameraEventHandler.requestChangeConfig(
                    currCamera,
                    this.preferredConfig,
                    surfaceHolder,
                    surfaceTexture);
        }
    }

    /**
     * Returns a copy, so edits by the caller take effect only through setPreferredConfig.
     */
    @Keep
    public synchronized CameraPreferredConfig getPreferredConfig() {
        return this.preferredConfig.clone();
    }

    @Keep
    public synchronized boolean isStarted() {
        return currCamera != null;
    }

    /**
     * listener must be non-null, since the failures found here post listener.onFail to the camera
     * thread. The core's lock is held for the preview check and the capture call, and the finally
     * block releases it on every path, including the early return.
     */
    @Keep
    public synchronized void takePicture(final ACamera.OnTakePictureListener listener) {
        if (currCamera == null) {
            cameraEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(new Exception("Camera is not started."));
                }
            });
            return;
        }
        currCamera.cameraCore.lockCamera();
        try {
            if (!currCamera.cameraCore.isPreviewStarted()) {
                cameraEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(new Exception("Preview is not started."));
                    }
                });
                return;
            }
            currCamera.cameraCore.takePicture(listener);
        } catch (final Exception e) {
            cameraEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(e);
                }
            });
        } finally {
            currCamera.cameraCore.unlockCamera();
        }
    }

    /**
     * CAMERA2 gets a Camera2Core that is also given the camera handler; CAMERA1 and any other type
     * get CameraCore. Both receive the current preferred config.
     */
    private ACamera createCameraCore(CameraType cameraType) {
        ACamera cameraCore;
        switch (cameraType) {
            case CAMERA2:
                cameraCore = new Camera2Core(context, preferredConfig, cameraEventHandler);
                break;
            case CAMERA1:
            default:
                cameraCore = new CameraCore(context, preferredConfig);
                break;
        }
        return cameraCore;
    }

    /**
     * Only one camera runs at a time: a second call before stop() throws, and so does any call
     * after release(). The open is asynchronous and is reported later through onStart or onFail.
     */
    @Keep
    public synchronized void start() {
        if (currCamera != null) {
            throw new IllegalStateException("YukiCameraService is already started.");
        }
        if (cameraEventHandler == null) {
            throw new IllegalStateException("CameraEventHandler is already released.");
        }
        CameraType cameraType = this.cameraType == null ? CameraType.CAMERA1 : this.cameraType;
        ACamera cameraCore = null;
        // The requested type is tried first, then each type returned by backward(). For example, a
        // type whose getMinSdk is above SDK_INT is skipped and its backward() type is tested next;
        // if the chain reaches null, start() throws.
        while (cameraType != null) {
            if (isSupportCameraType(context, cameraType)) {
                cameraCore = createCameraCore(cameraType);
                break;
            }
            cameraType = cameraType.backward();
        }
        if (cameraCore == null) {
            throw new IllegalStateException("There is no camera supported.");
        }
        // Listeners set so far are copied into the new CurrentCamera, which E_START reads once the
        // open succeeds.
        currCamera =
                new CurrentCamera(
                        cameraCore,
                        previewListener,
                        faceDetectionListener,
                        listener);
        cameraEventHandler.requestOpen(currCamera, surfaceHolder, surfaceTexture);
    }

    /**
     * Passing the same holder does nothing. Otherwise the texture is cleared and, with a running
     * camera, a preview start is queued for the holder; passing null clears both surfaces and
     * queues nothing.
     */
    @Keep
    public synchronized void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (this.surfaceHolder == surfaceHolder) return;
        this.surfaceHolder = surfaceHolder;
        this.surfaceTexture = null;
        internalCheckAndStartPreview();
    }

    /**
     * Mirrors setSurfaceHolder: the holder is cleared and a preview start is queued for the new
     * texture while a camera is running.
     */
    @Keep
    public synchronized void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (this.surfaceTexture == surfaceTexture) return;
        this.surfaceHolder = null;
        this.surfaceTexture = surfaceTexture;
        internalCheckAndStartPreview();
    }

    @Keep
    public synchronized void requestReConfig() {
        // The stored config is sent again as it is, since setPreferredConfig skips an equal one.
        if (isStarted()) {
            cameraEventHandler.requestChangeConfig(currCamera, this.preferredConfig, surfaceHolder, surfaceTexture);
        }
    }

    @Keep
    public synchronized SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Keep
    public synchronized SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Clears currCamera right away and queues E_STOP, which reports onStop only if the core had
     * started; without a running camera nothing happens.
     */
    @Keep
    public void stop() {
        internalStop(null);
    }

    /**
     * Queues E_STOP_PREVIEW. The camera stays open, and setting a different surface or changing
     * the config can start the preview again.
     */
    @Keep
    public void stopPreview() {
        internalStopPreview();
    }

    /**
     * The stop is queued before E_RELEASE, so the camera thread handles it before its looper
     * quits. After this the service cannot be started again.
     */
    @Keep
    public synchronized void release() {
        internalStop(null);
        if (cameraEventHandler != null) {
            cameraEventHandler.requestRelease();
            cameraEventHandler = null;
        }
    }

    /**
     * Both go straight to the core and do nothing without a running camera; takePicture uses the
     * same core lock around its capture.
     */
    @Keep
    public synchronized void lockCamera() {
        if (currCamera == null) return;
        currCamera.cameraCore.lockCamera();
    }

    @Keep
    public synchronized void unlockCamera() {
        if (currCamera == null) return;
        currCamera.cameraCore.unlockCamera();
    }

    /**
     * Null when no camera has been started.
     */
    public Rect getCameraSensorRect() {
        if (currCamera == null || currCamera.cameraCore == null) return null;
        return currCamera.cameraCore.getSensorRect();
    }

    /**
     * Runs the task on the camera thread, in order with the queued camera messages; after
     * release() the task is dropped without notice.
     */
    public void runOnCameraHandler(Runnable runnable) {
        if (cameraEventHandler != null) {
            cameraEventHandler.post(runnable);
        }
    }

    public void removeOnCameraHandler(Runnable runnable) {
        if (cameraEventHandler != null) {
            cameraEventHandler.removeCallbacks(runnable);
        }
    }

    private synchronized void internalStopPreview() {
        if (currCamera == null) return;
        cameraEventHandler.requestStopPreview(currCamera);
    }

    /**
     * Called by stop(), release() and each failure path on the camera thread. A non-null exception
     * makes E_STOP report onFail with it instead of onStop. currCamera is cleared before E_STOP
     * runs, so isStarted() turns false at once and a second call does nothing.
     */
    private synchronized void internalStop(final Exception exceptionForFail) {
        if (currCamera == null) return;
        cameraEventHandler.requestStop(currCamera, exceptionForFail);
        currCamera = null;
    }

    /**
     * The texture is checked first, but the setters leave at most one surface set.
     */
    private synchronized void internalCheckAndStartPreview() {
        if (currCamera == null) return;
        if (surfaceTexture != null) {
            cameraEventHandler.requestStartPreview(currCamera, surfaceTexture);
        } else if (surfaceHolder != null) {
            cameraEventHandler.requestStartPreview(currCamera, surfaceHolder);
        }
    }

    /**
     * Callbacks run on the looper given to the constructor, each with a snapshot of the camera
     * state taken when the event was dispatched.
     */
    public interface ServiceListener {

        @Keep
        void onStart(CameraState cameraState);

        @Keep
        void onStartPreview(CameraState cameraState);

        @Keep
        void onChangedConfig(CameraState cameraState);

        @Keep
        void onStopPreview(CameraState cameraState);

        @Keep
        void onStop(CameraState cameraState);

        @Keep
        void onFail(Exception exception);

    }

    /**
     * The state is cloned at dispatch time, so the listener sees the values as they were when the
     * event happened, not later ones.
     */
    static class OutgoingEventMessage {
        private CameraState cameraState;
        private ServiceListener listener;
        private Exception exception;

        public OutgoingEventMessage(
                CameraState cameraState,
                ServiceListener listener,
                Exception exception) {
            this.cameraState = cameraState == null ? null : cameraState.clone();
            this.listener = listener;
            this.exception = exception;
        }
    }

    /**
     * Turns each dispatch call into a message on the listener looper, so callbacks arrive in the
     * order they were dispatched from the camera thread.
     */
    static class OutgoingEventHandler extends Handler {
        private static final int OE_START = 0;
        private static final int OE_START_PREVIEW = 1;
        private static final int OE_STOP_PREVIEW = 2;
        private static final int OE_CHANGED_CONFIG = 3;
        private static final int OE_STOP = 4;
        private static final int OE_FAIL = 5;

        public OutgoingEventHandler(Looper mainLooper) {
            super(mainLooper);
        }

        public void dispatchStart(ACamera cameraCore, ServiceListener listener) {
            sendMessage(
                    obtainMessage(
                            OE_START,
                            new OutgoingEventMessage(cameraCore.getCameraState(), listener, null)));
        }

        public void dispatchStartPreview(ACamera cameraCore, ServiceListener listener) {
            sendMessage(
                    obtainMessage(
                            OE_START_PREVIEW,
                            new OutgoingEventMessage(cameraCore.getCameraState(), listener, null)));
        }

        public void dispatchChangedConfig(ACamera cameraCore, ServiceListener listener) {
            sendMessage(
                    obtainMessage(
                            OE_CHANGED_CONFIG,
                            new OutgoingEventMessage(cameraCore.getCameraState(), listener, null)));
        }

        public void dispatchStopPreview(ACamera cameraCore, ServiceListener listener) {
            sendMessage(
                    obtainMessage(
                            OE_STOP_PREVIEW,
                            new OutgoingEventMessage(cameraCore.getCameraState(), listener, null)));
        }

        public void dispatchStop(ACamera cameraCore, ServiceListener listener) {
            sendMessage(
                    obtainMessage(
                            OE_STOP,
                            new OutgoingEventMessage(cameraCore.getCameraState(), listener, null)));
        }

        /**
         * A fail event needs an exception; a null one throws on the dispatching thread.
         */
        public void dispatchFail(ACamera cameraCore, Exception e, ServiceListener listener) {
            if (e == null) {
                throw new IllegalStateException("Could not dispatch Fail. Because exception is null.");
            }
            sendMessage(
                    obtainMessage(
                            OE_FAIL,
                            new OutgoingEventMessage(cameraCore.getCameraState(), listener, e)));
        }

        /**
         * Events whose message has no listener are dropped; they are not replayed when a listener
         * is set later.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OutgoingEventMessage msgObj = (OutgoingEventMessage) msg.obj;
            ServiceListener listener = msgObj.listener;
            if (listener == null) return;
            switch (msg.what) {
                case OE_CHANGED_CONFIG:
                    listener.onChangedConfig(msgObj.cameraState);
                    break;
                case OE_FAIL:
                    listener.onFail(msgObj.exception);
                    break;
                case OE_START:
                    listener.onStart(msgObj.cameraState);
                    break;
                case OE_START_PREVIEW:
                    listener.onStartPreview(msgObj.cameraState);
                    break;
                case OE_STOP:
                    listener.onStop(msgObj.cameraState);
                    break;
                case OE_STOP_PREVIEW:
                    listener.onStopPreview(msgObj.cameraState);
                    break;
            }
        }
    }

    /**
     * Each request fills only the fields its case reads: config for E_CHANGE_CONFIG, surfaces for
     * open, start, preview and config requests, exception for E_STOP, and zoomRatio for
     * E_CHANGE_ZOOM_RATIO.
     */
    static class CameraEventMessage {
        private CurrentCamera currentCamera;
        private CameraPreferredConfig requestedConfig;
        private SurfaceHolder requestedSurfaceHolder;
        private SurfaceTexture requestedSurfaceTexture;
        private Exception exception;
        private Float zoomRatio;

        public CameraEventMessage(CurrentCamera currentCamera,
                                  CameraPreferredConfig requestedConfig,
                                  SurfaceHolder requestedSurfaceHolder,
                                  SurfaceTexture requestedSurfaceTexture,
                                  Exception exception,
                                  Float zoomRatio) {
            this.currentCamera = currentCamera;
            this.requestedConfig = requestedConfig;
            this.requestedSurfaceHolder = requestedSurfaceHolder;
            this.requestedSurfaceTexture = requestedSurfaceTexture;
            this.exception = exception;
            this.zoomRatio = zoomRatio;
        }
    }

    /**
     * Runs on the service's own HandlerThread, so every core call made here comes from one thread.
     * Most request methods first remove pending messages of the same kind, so only the newest
     * request of that kind is handled.
     */
    static class CameraEventHandler extends Handler {
        private static final int E_START = 0;
        private static final int E_STOP = 1;
        private static final int E_START_PREVIEW = 2;
        private static final int E_STOP_PREVIEW = 3;
        private static final int E_RELEASE = 4;
        private static final int E_CHANGE_CONFIG = 5;
        private static final int E_CHANGE_ZOOM_RATIO = 6;
        private static final int E_OPEN = 7;
        private final YukiCameraService cameraManager;
        private final OutgoingEventHandler outgoingEventHandler;
        /**
         * Surface remembered from an E_START_PREVIEW handled before the core had started. E_START
         * uses it for the first preview, and E_OPEN and E_STOP clear it.
         */
        private SurfaceHolder surfaceHolder;
        private SurfaceTexture surfaceTexture;
        /**
         * Result id from the latest start callback, passed to isCameraEvicted when E_OPEN catches
         * an exception; it starts at 0.
         */
        private int lastCameraResult;

        public CameraEventHandler(final YukiCameraService cameraManager,
                                  Looper looper,
                                  final OutgoingEventHandler outgoingEventHandler) {
            super(looper);
            this.cameraManager = cameraManager;
            this.outgoingEventHandler = outgoingEventHandler;
        }

        /**
         * A pending E_START is removed too, so a start left over from an earlier open cannot run
         * after this newer open request.
         */
        public void requestOpen(CurrentCamera currentCamera,
                                SurfaceHolder surfaceHolder,
                                SurfaceTexture surfaceTexture) {
            removeMessages(E_OPEN);
            removeMessages(E_START);
            sendMessage(obtainMessage(
                    E_OPEN,
                    new CameraEventMessage(
                            currentCamera,
                            null,
                            surfaceHolder,
                            surfaceTexture,
                            null,
                            null)));
        }

        /**
         * Sent from the start callback in E_OPEN; it replaces an older pending E_START.
         */
        public void requestStart(CurrentCamera currentCamera,
                                 SurfaceHolder surfaceHolder,
                                 SurfaceTexture surfaceTexture) {
            removeMessages(E_START);
            sendMessage(obtainMessage(
                    E_START,
                    new CameraEventMessage(
                            currentCamera,
                            null,
                            surfaceHolder,
                            surfaceTexture,
                            null,
                            null)));
        }

        /**
         * A null config throws at once on the caller's thread; pending config changes collapse
         * into this one.
         */
        public void requestChangeConfig(CurrentCamera currentCamera,
                                        CameraPreferredConfig config,
                                        SurfaceHolder surfaceHolder,
                                        SurfaceTexture surfaceTexture) {
            if (config == null) {
                throw new IllegalArgumentException("Requested CameraPreferredConfig is null.");
            }
            removeMessages(E_CHANGE_CONFIG);
            sendMessage(
                    obtainMessage(
                            E_CHANGE_CONFIG,
                            new CameraEventMessage(
                                    currentCamera,
                                    config,
                                    surfaceHolder,
                                    surfaceTexture,
                                    null,
                                    null)));
        }

        /**
         * Both overloads replace any pending preview start, so only the newest surface is used.
         */
        public void requestStartPreview(CurrentCamera currentCamera, SurfaceHolder newHolder) {
            removeMessages(E_START_PREVIEW);
            sendMessage(
                    obtainMessage(
                            E_START_PREVIEW,
                            new CameraEventMessage(
                                    currentCamera,
                                    null,
                                    newHolder,
                                    null,
                                    null,
                                    null)));
        }

        public void requestStartPreview(CurrentCamera currentCamera, SurfaceTexture newTexture) {
            removeMessages(E_START_PREVIEW);
            sendMessage(
                    obtainMessage(
                            E_START_PREVIEW,
                            new CameraEventMessage(
                                    currentCamera,
                                    null,
                                    null,
                                    newTexture,
                                    null,
                                    null)));
        }

        public void requestStopPreview(CurrentCamera currentCamera) {
            removeMessages(E_STOP_PREVIEW);
            sendMessage(
                    obtainMessage(
                            E_STOP_PREVIEW,
                            new CameraEventMessage(
                                    currentCamera,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null)));
        }

        public void requestChangeZoomRatio(CurrentCamera currentCamera, float zoomRatio) {
            removeMessages(E_CHANGE_ZOOM_RATIO);
            sendMessage(
                    obtainMessage(
                            E_CHANGE_ZOOM_RATIO,
                            new CameraEventMessage(
                                    currentCamera,
                                    null,
                                    null,
                                    null,
                                    null,
                                    zoomRatio)));
        }

        /**
         * All pending requests, including an earlier E_STOP, are dropped, so nothing queued before
         * the stop runs after it.
         */
        public void requestStop(CurrentCamera currentCamera, Exception exceptionWhileStop) {
            clearAllMessage();
            sendMessage(
                    obtainMessage(
                            E_STOP,
                            new CameraEventMessage(
                                    currentCamera,
                                    null,
                                    null,
                                    null,
                                    exceptionWhileStop,
                                    null)));
        }

        /**
         * Nothing is removed here, so messages queued earlier still run before the looper quits.
         */
        public void requestRelease() {
            sendEmptyMessage(E_RELEASE);
        }

        private void clearAllMessage() {
            removeMessages(E_OPEN);
            removeMessages(E_START);
            removeMessages(E_CHANGE_CONFIG);
            removeMessages(E_START_PREVIEW);
            removeMessages(E_STOP_PREVIEW);
            removeMessages(E_CHANGE_ZOOM_RATIO);
            removeMessages(E_STOP);
        }

        /**
         * msg.obj is null only for E_RELEASE, the one message sent empty. The core and listener
         * are read from CurrentCamera when the message is handled, so listener changes posted
         * before it already apply.
         */
        @Override
        public void handleMessage(Message msg) {
            CameraEventMessage msgObj = (CameraEventMessage) msg.obj;
            ACamera cameraCore = null;
            ServiceListener listener = null;
            if (msgObj != null) {
                cameraCore = msgObj.currentCamera.cameraCore;
                listener = msgObj.currentCamera.listener;
            }
            switch (msg.what) {
                // Applies the listeners stored in CurrentCamera, reports onStart and then
                // onChangedConfig, and queues the first preview. A surface remembered by this
                // handler wins over the message's holder, and the holder wins over its texture.
                // With no surface at all, the camera stays open without a preview until a surface
                // setter queues one.
                case E_START:
                    try {
                        cameraCore.setOnPreviewListener(msgObj.currentCamera.previewListener);
                        cameraCore.setOnFaceDetectionListener(
                                msgObj.currentCamera.faceDetectionListener);
                        outgoingEventHandler.dispatchStart(cameraCore, listener);
                        outgoingEventHandler.dispatchChangedConfig(cameraCore, listener);
                        if (surfaceHolder != null) {
                            requestStartPreview(msgObj.currentCamera, surfaceHolder);
                        } else if (surfaceTexture != null) {
                            requestStartPreview(msgObj.currentCamera, surfaceTexture);
                        } else if (msgObj.requestedSurfaceHolder != null) {
                            requestStartPreview(msgObj.currentCamera, msgObj.requestedSurfaceHolder);
                        } else if (msgObj.requestedSurfaceTexture != null) {
                            requestStartPreview(msgObj.currentCamera, msgObj.requestedSurfaceTexture);
                        }
                    } catch (final Exception e) {
                        removeMessages(E_START_PREVIEW);
                        cameraManager.internalStop(e);
                    }
                    break;
                // onStopPreview is sent only when stopPreview reports a preview was stopped.
                // onStop is sent only when isStarted() was true before stop(). When an exception
                // is carried, it goes to onFail instead of onStop.
                case E_STOP:
                    if (cameraCore.stopPreview()) {
                        outgoingEventHandler.dispatchStopPreview(cameraCore, listener);
                    }
                    boolean isStarted = cameraCore.isStarted();
                    cameraCore.stop();
                    boolean isSuccessUnlockCamera =
                            CameraUtils.unlockCamera(cameraManager.cameraLockId);
                    this.surfaceHolder = null;
                    this.surfaceTexture = null;
                    if (msgObj.exception != null) {
                        // The force unlock happens only when releasing the lock by id fails and
                        // the stop was caused by an InterruptedException.
                        if (!isSuccessUnlockCamera
                                && msgObj.exception instanceof InterruptedException) {
                            CameraUtils.forceUnlockCamera();
                        }
                        outgoingEventHandler.dispatchFail(cameraCore, msgObj.exception, listener);
                    } else if (isStarted) {
                        outgoingEventHandler.dispatchStop(cameraCore, listener);
                    }
                    break;
                // A running preview is stopped first. If the core's own preferred config needs a
                // preview reopen, the config is set up again and onChangedConfig is sent before
                // the new surface is used.
                case E_START_PREVIEW:
                    try {
                        if (cameraCore.isPreviewStarted()) {
                            CameraPreferredConfig currentConfig = cameraCore.getPreferredConfig();
                            boolean isNeedStopAndStart =
                                    cameraCore.isNeededReopenCameraPreview(currentConfig);
                            if (cameraCore.stopPreview()) {
                                outgoingEventHandler.dispatchStopPreview(cameraCore, listener);
                            }
                            if (isNeedStopAndStart) {
                                cameraCore.setUpCameraConfig(currentConfig);
                                outgoingEventHandler.dispatchChangedConfig(cameraCore, listener);
                            }
                        }
                        // Before the camera has finished starting, the requested surface is only
                        // remembered on this handler; E_START prefers it over the surfaces its
                        // message carries for the first preview.
                        if (cameraCore.isStarted()) {
                            if (msgObj.requestedSurfaceHolder != null) {
                                cameraCore.startPreviewWithSurface(msgObj.requestedSurfaceHolder);
                                outgoingEventHandler.dispatchStartPreview(cameraCore, listener);
                            } else if (msgObj.requestedSurfaceTexture != null) {
                                cameraCore.startPreviewWithSurface(msgObj.requestedSurfaceTexture);
                                outgoingEventHandler.dispatchStartPreview(cameraCore, listener);
                            } else {
                                // If the core has started but the message carries no surface, this
                                // throws, and the catch stops the camera with onFail.
                                throw new Exception("There is no available surface(0).");
                            }
                        } else {
                            // Both fields are overwritten, so only the latest surface request made
                            // before the start is kept.
                            this.surfaceHolder = msgObj.requestedSurfaceHolder;
                            this.surfaceTexture = msgObj.requestedSurfaceTexture;
                        }
                    } catch (final Exception e) {
                        cameraManager.internalStop(e);
                    }
                    break;
                case E_STOP_PREVIEW:
                    if (cameraCore.stopPreview()) {
                        outgoingEventHandler.dispatchStopPreview(cameraCore, listener);
                    }
                    break;
                case E_RELEASE:
                    clearAllMessage();
                    getLooper().quit();
                    break;
                // There are three outcomes. A config that needs a new device closes the camera and
                // reopens it. One that needs a new preview stops the preview and restarts it on
                // the surfaces captured at request time. Any other config is applied in place,
                // followed only by onChangedConfig.
                case E_CHANGE_CONFIG:
                    CameraPreferredConfig newConfig = msgObj.requestedConfig;
                    if (cameraCore.isNeededReopenCameraDevice(newConfig)) {
                        SurfaceTexture passedSurfaceTexture = msgObj.requestedSurfaceTexture;
                        SurfaceHolder passedSurfaceHolder = msgObj.requestedSurfaceHolder;
                        try {
                            if (cameraCore.stopPreview()) {
                                outgoingEventHandler.dispatchStopPreview(cameraCore, listener);
                            }
                            // Captured before stop() so that onStop is reported only for a camera
                            // that had started.
                            boolean hasBeenStarted = cameraCore.isStarted();
                            cameraCore.stop();
                            CameraUtils.unlockCamera(cameraManager.cameraLockId);
                            if (hasBeenStarted) {
                                outgoingEventHandler.dispatchStop(cameraCore, listener);
                            }
                            cameraCore.setCameraPreferredConfig(newConfig);
                            // Blocks the camera thread for 100 ms between closing and reopening;
                            // an interrupt here lands in the catch, which stops the camera with
                            // onFail.
                            Thread.sleep(100L);
                            // 이미 정지 요청이 큐에 있으면 카메라를 다시 열지 않는다.
                            if (!hasMessages(E_STOP)) {
                                requestOpen(
                                        msgObj.currentCamera,
                                        passedSurfaceHolder,
                                        passedSurfaceTexture);
                            }
                        } catch (final Exception e) {
                            cameraManager.internalStop(e);
                        }
                        break;
                    } else {
                        // The surfaces stay null unless the preview must be reopened, so a config
                        // applied in place does not restart the preview.
                        SurfaceTexture passedSurfaceTexture = null;
                        SurfaceHolder passedSurfaceHolder = null;
                        if (cameraCore.isNeededReopenCameraPreview(newConfig)) {
                            passedSurfaceTexture = msgObj.requestedSurfaceTexture;
                            passedSurfaceHolder = msgObj.requestedSurfaceHolder;
                            if (cameraCore.stopPreview()) {
                                outgoingEventHandler.dispatchStopPreview(cameraCore, listener);
                            }
                        }
                        try {
                            cameraCore.setUpCameraConfig(newConfig);
                            outgoingEventHandler.dispatchChangedConfig(cameraCore, listener);
                            if (passedSurfaceHolder != null) {
                                requestStartPreview(msgObj.currentCamera, passedSurfaceHolder);
                            } else if (passedSurfaceTexture != null) {
                                requestStartPreview(msgObj.currentCamera, passedSurfaceTexture);
                            }
                        } catch (final Exception e) {
                            cameraManager.internalStop(e);
                        }
                    }
                    break;
                case E_CHANGE_ZOOM_RATIO:
                    // Dropped when the preview is not running or no ratio was carried; the ratio
                    // is still kept in the service's preferred config.
                    if (cameraCore.isPreviewStarted() && msgObj.zoomRatio != null) {
                        cameraCore.changeZoomRatio(msgObj.zoomRatio);
                    }
                    break;
                // Surfaces remembered from an earlier session are cleared first. The camera lock
                // is then taken and the core started. On result 0, E_START is queued with the open
                // request's surfaces unless a stop is already pending; any other result stops the
                // camera with an exception.
                case E_OPEN:
                    surfaceHolder = null;
                    surfaceTexture = null;
                    try {
                        CameraUtils.lockCamera(
                                TIME_TO_WAIT_CAMERA_OPEN,
                                cameraManager.cameraLockId);
                        cameraCore.start(new ACamera.AsyncApiCallback() {
                            @Override
                            public void onResult(int resultId) {
                                lastCameraResult = resultId;
                                if (resultId == 0) {
                                    SurfaceTexture passedSurfaceTexture =
                                            msgObj.requestedSurfaceTexture;
                                    SurfaceHolder passedSurfaceHolder =
                                            msgObj.requestedSurfaceHolder;
                                    if (!hasMessages(E_STOP)) {
                                        requestStart(
                                                msgObj.currentCamera,
                                                passedSurfaceHolder,
                                                passedSurfaceTexture);
                                    }
                                } else {
                                    // 결과 2는 다른 쪽에 카메라를 빼앗긴 경우이다.
                                    cameraManager.internalStop(resultId == 2
                                            ? new Exception(MSG_CAMERA_ERROR_EVICTED)
                                            : new Exception("Failed camera open."));
                                }
                            }
                        });
                    } catch (Exception e) {
                        // isCameraEvicted judges from the most recent callback result and the
                        // caught exception whether onFail should get MSG_CAMERA_ERROR_EVICTED
                        // instead of the original exception.
                        if (cameraCore.isCameraEvicted(lastCameraResult, e)) {
                            e = new Exception(MSG_CAMERA_ERROR_EVICTED);
                        }
                        cameraManager.internalStop(e);
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * Holds the core for one start() together with the listeners to use with it. Its setters are
     * called from runnables on the camera thread, and the handler reads its fields there too.
     */
    static class CurrentCamera {
        private final ACamera cameraCore;
        private ACamera.OnPreviewListener previewListener;
        private ACamera.OnFaceDetectionListener faceDetectionListener;
        private ServiceListener listener;

        public CurrentCamera(ACamera cameraCore,
                             ACamera.OnPreviewListener previewListener,
                             ACamera.OnFaceDetectionListener faceDetectionListener,
                             ServiceListener listener) {
            this.cameraCore = cameraCore;
            this.previewListener = previewListener;
            this.faceDetectionListener = faceDetectionListener;
            this.listener = listener;
        }

        public void setPreviewListener(ACamera.OnPreviewListener previewListener) {
            this.previewListener = previewListener;
        }

        public void setFaceDetectionListener(
                ACamera.OnFaceDetectionListener faceDetectionListener) {
            this.faceDetectionListener = faceDetectionListener;
        }

        public void setServiceListener(ServiceListener listener) {
            this.listener = listener;
        }
    }

    /**
     * An inner class, so it can reach the service's handler and reset runnable. Only success
     * schedules a reset; failure and cancel are just forwarded. For example, with
     * focusLockDuration 3000 the focus is reset about 3 seconds after success, unless another
     * requestFocus removes the pending reset first.
     */
    class InternalFocusListener implements ACamera.OnAutoFocusListener {

        private final ACamera.OnAutoFocusListener delegateListener;
        private final long focusLockDuration;

        public InternalFocusListener(
                long focusLockDuration,
                ACamera.OnAutoFocusListener delegateListener) {
            this.focusLockDuration = focusLockDuration;
            this.delegateListener = delegateListener;
        }

        @Override
        public void onFocusSuccess() {
            if (delegateListener != null) {
                delegateListener.onFocusSuccess();
            }
            // After release() there is no handler, so no reset is scheduled.
            if (cameraEventHandler != null) {
                cameraEventHandler.removeCallbacks(cancelAndResetFocusRunnable);
                cameraEventHandler.postDelayed(cancelAndResetFocusRunnable, focusLockDuration);
            }
        }

        @Override
        public void onFocusFailed(Exception focusException) {
            if (delegateListener != null) {
                delegateListener.onFocusFailed(focusException);
            }
        }

        @Override
        public void onFocusCanceled() {
            if (delegateListener != null) {
                delegateListener.onFocusCanceled();
            }
        }
    }

    /**
     * Runs on the camera thread and reads currCamera at run time, so a reset queued before stop()
     * does nothing once the camera has stopped. Exceptions thrown by the core are ignored.
     */
    class CancelAndResetFocusRunnable implements Runnable {

        private CancelAndResetFocusRunnable() {
        }

        @Override
        public void run() {
            if (currCamera != null && currCamera.cameraCore.isPreviewStarted()) {
                try {
                    currCamera.cameraCore.cancelAndResetFocus();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
