/*
 * Keeps one process-wide camera manager that owns a single YukiCameraService and lends it to one
 * client session at a time. connectCamera wraps the caller's listener, surface and callbacks in a
 * CameraSessionInfo. It tells the previous owner it lost the service when the listener changes,
 * and stops the service if the config or facing must change. startCamera then installs the
 * session's wrappers on the service and starts it when it is stopped. Each connect returns a
 * CameraUser holding an access token, and disconnectCamera tears the service down only for the
 * current token; setters either forward to the live service or, with none, store values in
 * cameraPreferredConfig for the next start.
 */
package com.linecorp.yuki.camera.android;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

@SuppressWarnings("ALL")
public class YukiCameraSingletonService {

    private static final String TAG = YukiCameraSingletonService.class.getSimpleName();
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static YukiCameraSingletonService cameraManager;

    public static final int CAMERA_DEFAULT_PREVIEW_WIDTH = 720;
    public static final int CAMERA_DEFAULT_PREVIEW_HEIGHT = 1280;
    public static final CameraFacing CAMERA_DEFAULT_FACING = CameraFacing.FRONT;

    /**
     * Null before the first connect and again after close(), which is why every forwarding method
     * checks it first.
     */
    private YukiCameraService cameraService;
    /**
     * Session from the most recent connect; its wrapped listener's identity decides whether a
     * later connect comes from a new client.
     */
    private CameraSessionInfo lastSession;
    /**
     * Token of the current owner; it starts empty, which forces a token to be created on the first
     * connect.
     */
    private String accessToken = "";
    /**
     * Pre-incremented into every token, so two tokens made in the same millisecond still differ.
     */
    private long accessId = -1412628479L;

    /**
     * Config pushed to the service in startCamera; setters write here only while no service
     * exists.
     */
    private CameraPreferredConfig cameraPreferredConfig;
    /**
     * Set by setCameraType and applied in startCamera only when the service is started from a
     * stopped state.
     */
    private CameraType preferredCameraType;

    public interface CameraServiceListener extends YukiCameraService.ServiceListener {
        void onServiceConnected();
        void onServiceDisconnected();
    }

    /**
     * Defaults are a 720x1280 preview with the front camera, used until a connect or
     * setPreferredConfig replaces them.
     */
    private YukiCameraSingletonService() {
        cameraPreferredConfig = new CameraPreferredConfig();
        cameraPreferredConfig.setPreviewWidth(CAMERA_DEFAULT_PREVIEW_WIDTH);
        cameraPreferredConfig.setPreviewHeight(CAMERA_DEFAULT_PREVIEW_HEIGHT);
        cameraPreferredConfig.setFacing(CAMERA_DEFAULT_FACING);
    }

    public static YukiCameraSingletonService getInstance() {
        if (cameraManager == null) {
            cameraManager = new YukiCameraSingletonService();
        }
        return cameraManager;
    }

    /**
     * Restarts the existing service for the last session; returns false before any connect or
     * after disconnect cleared both fields, and lets exceptions from start() reach the caller.
     */
    public boolean reconnectCamera() throws IllegalStateException {
        if (cameraService != null && lastSession != null) {
            cameraService.start();
            return true;
        }
        return false;
    }

    public synchronized CameraUser connectCamera(
            @NonNull final Context context,
            @NonNull CameraPreferredConfig preferredConfig,
            @NonNull final CameraServiceListener cameraServiceListener,
            @Nullable final SurfaceTexture preferredSurfaceTexture,
            @Nullable final ACamera.OnPreviewListener preferredPreviewCallback,
            @Nullable final ACamera.OnFaceDetectionListener listener) {
        // A null config keeps the previous one; otherwise the clone() result is stored rather than
        // the caller's object.
        cameraPreferredConfig = (preferredConfig == null) ? cameraPreferredConfig : preferredConfig.clone();
        CameraSessionInfo cameraSessionInfo = new CameraSessionInfo(new CameraListener(cameraServiceListener), preferredSurfaceTexture, preferredPreviewCallback, listener);

        // The same client means the same listener reference: calling connectCamera twice with one
        // listener gives false, so no disconnect/connect pair is sent and the token is kept.
        final boolean shouldNotifyNewCameraManager =
                lastSession == null || lastSession.serviceListener.serviceListener != cameraServiceListener;

        // 기존 서비스 세션에서 session을 받은 클라이언트층에 자원해제 이벤트 전달
        if (lastSession != null && cameraService != null && shouldNotifyNewCameraManager) {
            // The old owner is told first, through its CameraListener, which forwards only if that
            // session had been marked connected.
            lastSession.serviceListener.onServiceDisconnected();
        }

        if (cameraService == null) {
            cameraService = new YukiCameraService(context);
        } else {
            // The service is stopped only when the device must be reopened or the last reported
            // facing differs; otherwise the camera keeps running and startCamera skips start()
            // because isStarted() stays true.
            final boolean needsToReopenCamera = CameraPreferredConfig.isNeededToReopenCameraDevice(cameraService.getPreferredConfig(), cameraPreferredConfig);
            final boolean haveToChangeFacing = lastSession != null && lastSession.serviceListener.cameraState != null &&
                    lastSession.serviceListener.cameraState.facing != cameraPreferredConfig.getFacing();
            if (needsToReopenCamera || haveToChangeFacing) {
                cameraService.stop();
            }
        }

        // listener 쪽에서 connection 여부를 확인 후 execute 여부를 판단해야 함!
        if (shouldNotifyNewCameraManager) {
            // A new client gets onServiceConnected; the same client's fresh wrapper is only marked
            // connected, so a later disconnect still reaches it without a repeated connect
            // callback.
            cameraSessionInfo.serviceListener.onServiceConnected();
        } else {
            cameraSessionInfo.serviceListener.setServiceConnected(true);
        }

        startCamera(cameraSessionInfo);

        // A fresh token is issued for a new client or when none exists, so older tokens no longer
        // match in disconnectCamera.
        if (shouldNotifyNewCameraManager || accessToken.isEmpty()) {
            accessToken = createCameraAccessToken();
        }
        return new CameraUser(accessToken);
    }

    private String createCameraAccessToken() {
        // The token is the Base64 form of fixed text, the current time in milliseconds and the
        // incremented counter; Base64.DEFAULT adds a trailing newline, so callers must pass the
        // token back unchanged for the equals check.
        return Base64.encodeToString(("CameraYU" + System.currentTimeMillis() + "KI" + ++accessId).getBytes(), Base64.DEFAULT);
    }

    /**
     * Installs the new session's listeners on the service, then starts the camera if needed;
     * errors are reported rather than thrown.
     */
    private synchronized void startCamera(@NonNull CameraSessionInfo newCameraSessionInfo) {
        if (cameraService != null) {
            if (lastSession != null) {
                // Releasing nulls the old session's fields; the CameraListener wrapper it had on
                // the service is replaced on the next line.
                lastSession.release();
            }
            lastSession = newCameraSessionInfo;

            // 기존의 session이 가진 delegator를 새로운 session 객체로 대체함
            cameraService.setOnCameraManagerListener(newCameraSessionInfo.serviceListener);

            // A null callback clears the service's callback, so the previous session's callback
            // does not keep receiving frames.
            if(newCameraSessionInfo.previewListener == null) {
                cameraService.setOnPreviewListener(null);
            } else {
                cameraService.setOnPreviewListener(new PreviewCallback(newCameraSessionInfo.previewListener));
            }

            if(newCameraSessionInfo.faceDetectionListener == null) {
                cameraService.setOnFaceDetectionListener(null);
            } else {
                cameraService.setOnFaceDetectionListener(new FaceDetectionListener(newCameraSessionInfo.faceDetectionListener));
            }

            cameraService.setSurfaceTexture(newCameraSessionInfo.surfaceTexture);
            // The config is set before start() so that the start uses it.
            cameraService.setPreferredConfig(cameraPreferredConfig);

            try {
                // The preferred camera type is applied only here, before a start from a stopped
                // state.
                if (!cameraService.isStarted()) {
                    if (preferredCameraType != null) {
                        cameraService.setCameraType(preferredCameraType);
                    }
                    cameraService.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (newCameraSessionInfo.serviceListener != null) {
                    newCameraSessionInfo.serviceListener.onFail(e);
                }
            }
        }
    }

    /**
     * A wrong token returns false and changes nothing; the right token returns true even when no
     * service exists, and the token is not reset, so it keeps matching.
     */
    synchronized boolean disconnectCamera(String accessToken) {
        if (this.accessToken.equals(accessToken)) {
            if (cameraService != null) {
                if (lastSession != null) {
                    lastSession.serviceListener.onServiceDisconnected();
                }
                close();
            }
            return true;
        }
        return false;
    }

    /**
     * The listener is installed unwrapped and is not stored in lastSession, so the next
     * startCamera replaces it.
     */
    public void setOnFaceDetectionListener(ACamera.OnFaceDetectionListener listener) {
        if (cameraService != null) {
            cameraService.setOnFaceDetectionListener(listener);
        }
    }

    /**
     * Like setOnFaceDetectionListener, this bypasses the session, so a later connect overwrites
     * it.
     */
    public void setOnPreviewListener(ACamera.OnPreviewListener previewListener) {
        if (cameraService != null) {
            cameraService.setOnPreviewListener(previewListener);
        }
    }

    /**
     * 카메라가 시작된 상태에서 전달된 SurfaceTexture를 설정함 (기존과 같은 객체면 해제 후 다시 설정)
     */
    public void startPreview(@NonNull final SurfaceTexture preferredSurfaceTexture) {
        // Does nothing unless the camera is started; passing the texture already set first clears
        // it to null, so the service handles it as newly attached.
        if (cameraService != null && cameraService.isStarted()) {
            SurfaceTexture serviceSurface = cameraService.getSurfaceTexture();
            if (preferredSurfaceTexture == serviceSurface) {
                cameraService.setSurfaceTexture(null);
            }
            cameraService.setSurfaceTexture(preferredSurfaceTexture);
        }
    }

    public void stopPreview() {
        if (cameraService != null) {
            cameraService.stopPreview();
        }
    }

    public boolean isCameraOpened() {
        return cameraService != null && cameraService.isStarted();
    }

    public boolean isSupportSystemShutterSound() {
        if (cameraService != null) {
            return cameraService.isSupportSystemShutterSound();
        }
        return false;
    }

    public synchronized boolean isSupportZoom() {
        if (cameraService != null) {
            return cameraService.isSupportZoom();
        }
        return false;
    }

    public boolean isSupportFlashMode(String flashMode) {
        if (cameraService != null) {
            return cameraService.isSupportFlashMode(flashMode);
        }
        return false;
    }

    public boolean isSupportFocusMode(String focusMode) {
        if (cameraService != null) {
            return cameraService.isSupportFocusMode(focusMode);
        }
        return false;
    }

    /**
     * With a live service only the service gets the value; cameraPreferredConfig is updated only
     * when no service exists.
     */
    public void setZoomRatio(final float ratio) {
        if (cameraService != null) {
            cameraService.setZoomRatio(ratio);
        } else {
            cameraPreferredConfig.setZoomRatio(ratio);
        }
    }

    public void setFlashMode(String flashMode) {
        if (cameraService != null) {
            cameraService.setFlashMode(flashMode);
        } else {
            cameraPreferredConfig.setFlashMode(flashMode);
        }
    }

    public void setFocusMode(String focusMode) {
        if (cameraService != null) {
            cameraService.setFocusMode(focusMode);
        } else {
            cameraPreferredConfig.setFocusMode(focusMode);
        }
    }

    public void setPreviewFps(int previewFps) {
        if (cameraService != null) {
            cameraService.setPreviewFps(previewFps);
        } else {
            cameraPreferredConfig.setFps(previewFps);
        }
    }

    /**
     * Without a service the listener's onFail is called at once with an exception; a null listener
     * gets nothing.
     */
    public void takePicture(@Nullable ACamera.OnTakePictureListener listener) {
        if (cameraService != null) {
            cameraService.takePicture(listener);
        } else {
            if (listener != null) {
                listener.onFail(new Exception("Camera is not started."));
            }
        }
    }

    /**
     * Without a service the request is dropped and onAutoFocusListener is never called.
     */
    public void requestFocus(@NonNull final CameraMeta.Area targetArea, long delayedMills, @Nullable final ACamera.OnAutoFocusListener onAutoFocusListener) {
        if (cameraService != null) {
            cameraService.requestFocus(targetArea, delayedMills, onAutoFocusListener);
        }
    }

    public void requestFocus(@NonNull final List<CameraMeta.Area> targetAreas, long delayedMills, @Nullable final ACamera.OnAutoFocusListener onAutoFocusListener) {
        if (cameraService != null) {
            cameraService.requestFocus(targetAreas, delayedMills, onAutoFocusListener);
        }
    }

    /**
     * 기존 포커스 고정 영역을 해제하고, 포커스 영역을 기본값으로 리셋함 (활성중인 AF매서드 및 영역으로 실행)
     */
    public void cancelAndResetFocus() {
        if (cameraService != null) {
            cameraService.cancelAndResetFocus();
        }
    }

    public void setPreferredConfig(@NonNull final CameraPreferredConfig preferredConfig) {
        // The caller's object is stored itself, unlike connectCamera, which stores its clone().
        this.cameraPreferredConfig = preferredConfig;
        if (cameraService != null) {
            cameraService.setPreferredConfig(preferredConfig);
        }
    }

    @NonNull
    public CameraPreferredConfig getPreferredConfig() {
        // While a service exists, its config is returned, so values set through the setters are
        // reflected there.
        if (cameraService != null) {
            return cameraService.getPreferredConfig();
        }
        return cameraPreferredConfig.clone();
    }

    @Nullable
    public Rect getCameraSensorRect() {
        if (cameraService != null) {
            return cameraService.getCameraSensorRect();
        }
        return null;
    }

    /**
     * The type is saved even when a service exists, so later starts from startCamera apply it
     * again.
     */
    public void setCameraType(@NonNull CameraType cameraType) {
        if (cameraService != null) {
            cameraService.setCameraType(cameraType);
        }
        preferredCameraType = cameraType; // save to attach to cameras when they were initialized
    }

    /**
     * After this, the next connectCamera builds a new service and treats the caller as a new
     * client, because lastSession is null.
     */
    private synchronized void close() {
        if (cameraService != null) {
            cameraService.release();
            cameraService = null;
            releaseLastSession();
        }
    }

    private synchronized void releaseLastSession() {
        if (lastSession != null) {
            lastSession.release();
            lastSession = null;
        }
    }

    /**
     * 현재 카메라에 세션을 요청한 최종 사용자(리스너)정보를 가짐(객체 생성시 각 service 리스너 및 변수 지켜보기)
     *  ✓ 카메라(AbstractCamera)의 CameraService 연결주기와 상관없이 유지되므로 주의
     *  ✓ CameraServiceListener 를 래핑하는 CameraListener 에서 onService 이벤트에 delegating 됨
     */
    class CameraSessionInfo {
        /**
         * Wrapper installed on the service as its listener; the other three fields are the
         * caller's raw inputs, wrapped in startCamera.
         */
        CameraListener serviceListener;
        SurfaceTexture surfaceTexture;
        ACamera.OnPreviewListener previewListener;
        ACamera.OnFaceDetectionListener faceDetectionListener;

        public CameraSessionInfo(final CameraListener serviceListener,
                                 final SurfaceTexture preferredSurfaceTexture,
                                 final ACamera.OnPreviewListener preferredPreviewCallback,
                                 final ACamera.OnFaceDetectionListener faceDetectionListener) {
            this.serviceListener = serviceListener;
            surfaceTexture = preferredSurfaceTexture;
            previewListener = preferredPreviewCallback;
            this.faceDetectionListener = faceDetectionListener;
        }

        /**
         * Nulls only this holder's references; the wrapper objects already installed on the
         * service keep their own fields.
         */
        public void release() {
            serviceListener = null;
            surfaceTexture = null;
            previewListener = null;
            faceDetectionListener = null;
        }
    }

    /**
     * isServiceConnected makes connect and disconnect edge-triggered: two onServiceDisconnected
     * calls in a row reach the client once, and a connect after that reaches it again.
     */
    class CameraListener implements CameraServiceListener {
        private CameraServiceListener serviceListener;
        private CameraState cameraState;
        private boolean isServiceConnected;

        CameraListener(CameraServiceListener serviceListener) {
            this.serviceListener = serviceListener;
            isServiceConnected = false;
        }

        public void setServiceConnected(boolean serviceConnected) {
            isServiceConnected = serviceConnected;
        }

        @Nullable
        public CameraState getCameraState() {
            return cameraState;
        }

        public YukiCameraService.ServiceListener getServiceListener() {
            return serviceListener;
        }

        @Override
        public void onServiceConnected() {
            if (serviceListener != null && !isServiceConnected) {
                serviceListener.onServiceConnected();
            }
            isServiceConnected = true;
        }

        @Override
        public void onServiceDisconnected() {
            if (serviceListener != null && isServiceConnected) {
                serviceListener.onServiceDisconnected();
            }
            isServiceConnected = false;
        }

        @Override
        public void onStart(final CameraState cameraState) {
            // The cached state is read by connectCamera to compare the current facing with the
            // requested one.
            this.cameraState = cameraState;
            if (serviceListener != null) {
                serviceListener.onStart(cameraState);
            }
        }

        @Override
        public void onStartPreview(final CameraState cameraState) {
            this.cameraState = cameraState;
            if (serviceListener != null) {
                serviceListener.onStartPreview(cameraState);
            }
        }

        @Override
        public void onStopPreview(final CameraState cameraState) {
            this.cameraState = cameraState;
            if (serviceListener != null) {
                serviceListener.onStopPreview(cameraState);
            }
        }

        @Override
        public void onChangedConfig(final CameraState cameraState) {
            this.cameraState = cameraState;
            if (serviceListener != null) {
                serviceListener.onChangedConfig(cameraState);
            }
        }

        @Override
        public void onStop(final CameraState cameraState) {
            // Clearing the state here and in onFail makes the facing check in connectCamera false
            // until the next onStart.
            this.cameraState = null;
            if (serviceListener != null) {
                serviceListener.onStop(cameraState);
            }
        }

        @Override
        public void onFail(final Exception e) {
            this.cameraState = null;
            if (serviceListener != null) {
                serviceListener.onFail(e);
            }
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Two wrappers are equal when they wrap the same client listener reference.
            if (obj instanceof CameraListener) {
                return serviceListener == ((CameraListener) obj).serviceListener;
            }
            return super.equals(obj);
        }
    }

    /**
     * Forwards frames to the session's preview listener; the service holds this wrapper rather
     * than the client's object.
     */
    class PreviewCallback extends ACamera.CameraPreviewListener {
        private ACamera.OnPreviewListener previewListener;

        PreviewCallback(final ACamera.OnPreviewListener previewListener) {
            super();
            this.previewListener = previewListener;
        }

        @Override
        public boolean onPrePreviewFrame(final byte[] buffer, final Camera data) {
            if (previewListener == null) {
                return false;
            }
            // The pre-frame hook is forwarded only when the client listener is itself a
            // CameraPreviewListener; any other listener yields false.
            if (previewListener instanceof ACamera.CameraPreviewListener) {
                return ((ACamera.CameraPreviewListener) previewListener).onPrePreviewFrame(buffer, data);
            }
            return false;
        }

        @Override
        public boolean onPreviewFrame(final CameraState cameraState, final byte[] previewBuffer) {
            // Returns false without a listener; otherwise the client's own result.
            return previewListener != null && previewListener.onPreviewFrame(cameraState, previewBuffer);
        }
    }

    /**
     * Forwards face results to the session's listener and drops them when it is null.
     */
    class FaceDetectionListener implements ACamera.OnFaceDetectionListener {
        private ACamera.OnFaceDetectionListener faceDetectionListener;

        FaceDetectionListener(ACamera.OnFaceDetectionListener faceDetectionListener) {
            this.faceDetectionListener = faceDetectionListener;
        }

        @Override
        public void onFaceDetected(CameraState state, CameraMeta.Face[] faces) {
            if (faceDetectionListener != null) {
                faceDetectionListener.onFaceDetected(state, faces);
            }
        }
    }
}
