/*
 * Wraps a camera preview surface and a video-track renderer in one layout view and exposes camera,
 * encoding and recording settings to callers. The constructor wires the camera service, the
 * SurfaceView, the renderer and the recorder together, with defaults for each.
 * CameraServiceListener, handed to previewLayout, caches the latest CameraState in cameraState and
 * relays events to the registered RecordingViewListener. The getters read that cached state and
 * fall back to the preferred config or to fixed defaults while it is null; several setters update
 * both the cache and the service. Renderer and GL errors are relayed to the same listener.
 */
package com.linecorp.yuki.camera.effect.android.recording;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.linecorp.opengl.GlRenderer;
import com.linecorp.opengl.math.MathUtils;
import com.linecorp.opengl.render.DelegateSwapTask;
import com.linecorp.opengl.render.BaseRenderer;
import com.linecorp.opengl.render.DelegatingRenderer;
import com.linecorp.opengl.util.GlConstants;
import com.linecorp.yuki.camera.android.ACamera;
import com.linecorp.yuki.camera.android.CameraFacing;
import com.linecorp.yuki.camera.android.CameraMeta;
import com.linecorp.yuki.camera.android.CameraPreferredConfig;
import com.linecorp.yuki.camera.android.CameraState;
import com.linecorp.yuki.camera.android.CameraType;
import com.linecorp.yuki.camera.android.YukiCameraService;
import com.linecorp.yuki.camera.effect.android.preview2.CameraRenderer;
import com.linecorp.yuki.camera.effect.android.preview2.PreviewLayout;
import com.linecorp.yuki.camera.effect.android.preview2.PreviewSurfaceCallback;
import com.linecorp.yuki.camera.effect.android.recorder.MediaTrackRecorder;
import com.linecorp.yuki.camera.effect.android.recorder.SetPendingActionRunnable;
import com.linecorp.yuki.camera.effect.android.recorder.TrackFormat;
import com.linecorp.yuki.camera.effect.android.recorder.UpdateCropRunnable;
import com.linecorp.yuki.camera.effect.android.recorder.VideoTrackRenderer;

import java.nio.ByteBuffer;

public class CameraRecordingView extends FrameLayout {

    private static final String TAG = "a";

    /**
     * Crop mode queued to the renderer in the constructor through UpdateCropRunnable.
     */
    private static final int defaultGlMode = GlConstants.DEFAULT_MODE;

    public YukiCameraService cameraService;
    public PreviewLayout previewLayout;

    /**
     * The same instance is handed to the surface callback, the camera renderer setup and
     * previewLayout, so flags set on it here affect all of them.
     */
    public VideoTrackRenderer videoTrackRenderer;
    /**
     * Reports recorded time and holds the max recording time; progressive-MP4 conversion is off
     * and conversion errors are not ignored until the setters below change that.
     */
    public MediaTrackRecorder progressiveRecorder;
    /**
     * Latest state reported by the camera service; null before the first start or config event and
     * again after onStop, which is why the getters below check it.
     */
    public CameraState cameraState;

    public SurfaceView surfaceView;
    private RecordingViewListener recordingViewListener;

    /**
     * Default video format until setVideoEncodingFormat replaces it; the audio default is built in
     * the constructor.
     */
    private TrackFormat videoEncodingFormat = TrackFormat.createDefaultVideoFormat();

    private TrackFormat audioEncodingFormat;

    private int lastPreviewWidth = -1;

    private int lastPreviewHeight = -1;

    /**
     * Stored already normalized by MathUtils.normalizeDegrees; -1 means no rotation has been set.
     */
    private int videoEncodingRotation = -1;

    /**
     * When true, setCameraFacing never asks the renderer to mirror, even for the front camera.
     */
    private boolean noNeedFlipping = false;

    public CameraRecordingView(Context paramContext) {
        super(paramContext);
        // AAC ("audio/mp4a-latm") at 48000 Hz with one channel is the default audio encoding
        // format; readFormatInfo derives the FormatInfo paired with it in the TrackFormat.
        MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 1);
        TrackFormat.FormatInfo audioFormatInfo = TrackFormat.readFormatInfo(audioFormat);
        audioEncodingFormat = new TrackFormat(audioFormat, audioFormatInfo);
        progressiveRecorder = new MediaTrackRecorder();
        // The GL error listener is supplied before any other renderer setup, so GL failures from
        // then on reach recordingViewListener whenever one is set.
        videoTrackRenderer = new VideoTrackRenderer(new GlErrorForwarder());
        cameraService = new YukiCameraService(paramContext);
        surfaceView = new SurfaceView(paramContext);
        addView(surfaceView);
        SurfaceHolder localSurfaceHolder = surfaceView.getHolder();
        localSurfaceHolder.setFormat(1);
        localSurfaceHolder.addCallback(
            new PreviewSurfaceCallback(paramContext, cameraService, videoTrackRenderer));
        // Defaults match the setters below: no progressive-MP4 conversion, and conversion errors
        // are not ignored.
        progressiveRecorder.setConvertToProgressive(false);
        progressiveRecorder.setIgnoreConvertError(false);
        videoTrackRenderer.errorListener = new RendererErrorForwarder();
        videoTrackRenderer.setCameraRenderer(new CameraRenderer(paramContext, cameraService));
        VideoTrackRenderer localVideoTrackRenderer = videoTrackRenderer;
        // The crop update is queued as a GL task rather than applied here, so it runs when the
        // renderer processes its GL queue.
        localVideoTrackRenderer.queueGlTask(new UpdateCropRunnable(localVideoTrackRenderer, defaultGlMode));
        // Preview vsync and the started flag, which setEnableDropFrameToRecordVideo also writes,
        // both start out true.
        videoTrackRenderer.setPreviewVsync(true);
        videoTrackRenderer.started = true;
        // previewLayout receives the CameraServiceListener and is then set as the service's
        // manager listener, linking service events to this view's cached cameraState.
        previewLayout = new PreviewLayout(paramContext, videoTrackRenderer, new CameraServiceListener());
        cameraService.setOnCameraManagerListener(previewLayout);
    }

    public final void start() {
        // The renderer's draw request is cleared before the service starts, so each start begins
        // from a reset draw state.
        videoTrackRenderer.resetDrawRequest();
        cameraService.start();
    }

    public YukiCameraService getCameraService() {
        return cameraService;
    }

    /**
     * Opaque leaves the surface behind the window (Z-order not on top); non-opaque places it on
     * top of the window.
     */
    public void setOpaque(boolean paramBoolean) {
        if (paramBoolean) {
            surfaceView.setZOrderOnTop(false);
        } else {
            surfaceView.setZOrderOnTop(true);
        }
    }

    public void setOnVideoRecordingViewListener(RecordingViewListener paramOnVideoRecordingViewListener) {
        recordingViewListener = paramOnVideoRecordingViewListener;
    }

    /**
     * A null listener clears the service's preview listener; otherwise it is wrapped so ACamera
     * preview callbacks reach onPreviewFrame2.
     */
    public void setOnPreviewListener(PreviewFrameListener paramOnPreviewFrameListener) {
        if (paramOnPreviewFrameListener == null) {
            cameraService.setOnPreviewListener(null);
            return;
        }
        cameraService.setOnPreviewListener(new PreviewFrameForwarder(paramOnPreviewFrameListener));
    }

    /**
     * Null clears the service's face listener; otherwise the listener is wrapped in
     * FaceDetectionForwarder.
     */
    public void setOnFaceDetectionListener(FaceDetectionListener paramOnFaceDetectionListener) {
        if (paramOnFaceDetectionListener == null) {
            cameraService.setOnFaceDetectionListener(null);
            return;
        }
        cameraService.setOnFaceDetectionListener(new FaceDetectionForwarder(paramOnFaceDetectionListener));
    }

    public void setMediaFilter(BaseRenderer paramBaseRenderer) {
        // The filter swap is queued on the crop controller rather than done here, so it takes
        // effect when that controller runs its queued tasks.
        DelegatingRenderer localDelegatingRenderer = videoTrackRenderer.cropController;
        localDelegatingRenderer.queueTask(new DelegateSwapTask(localDelegatingRenderer, paramBaseRenderer));
    }

    /**
     * After flipEncoding changes, the crop controller's selected flag and the surface manager's
     * flipped flag are both recomputed from hasNoOverride, the same two writes setCameraFacing
     * makes.
     */
    public void setFlipEncoding(boolean paramBoolean) {
        VideoTrackRenderer localVideoTrackRenderer = videoTrackRenderer;
        localVideoTrackRenderer.flipEncoding = paramBoolean;
        localVideoTrackRenderer.cropController.selected = localVideoTrackRenderer.hasNoOverride();
        localVideoTrackRenderer.surfaceManager.flipped = localVideoTrackRenderer.hasNoOverride();
    }

    public void setVideoEncodingFormat(TrackFormat paramTrackFormat) {
        videoEncodingFormat = paramTrackFormat;
    }

    public void setAudioEncodingFormat(TrackFormat paramTrackFormat) {
        audioEncodingFormat = paramTrackFormat;
    }

    public TrackFormat getVideoEncodingFormat() {
        return videoEncodingFormat;
    }

    public TrackFormat getAudioEncodingFormat() {
        return audioEncodingFormat;
    }

    public void setEnableProgressiveMp4VideoRecording(boolean paramBoolean) {
        progressiveRecorder.setConvertToProgressive(paramBoolean);
    }

    public void setIgnoreExceptionOfProgressiveMp4VideoRecording(boolean paramBoolean) {
        progressiveRecorder.setIgnoreConvertError(paramBoolean);
    }

    public void setVideoEncodingRotation(int paramInt) {
        videoEncodingRotation = MathUtils.normalizeDegrees(paramInt);
    }

    public long getCurrentRecordingTimeUs() {
        return progressiveRecorder.getRecordedTimeUs();
    }

    /**
     * Time is in microseconds, the same unit getCurrentRecordingTimeUs returns, and is written
     * straight into the recorder's options.
     */
    public void setMaxRecordingTimeUs(long paramLong) {
        progressiveRecorder.options.maxRecordingTimeUs = paramLong;
    }

    public void setEnablePreviewVsync(boolean paramBoolean) {
        videoTrackRenderer.setPreviewVsync(paramBoolean);
    }

    /**
     * Writes the same renderer flag the constructor sets to true.
     */
    public void setEnableDropFrameToRecordVideo(boolean paramBoolean) {
        videoTrackRenderer.started = paramBoolean;
    }

    public void setEnableSingleBufferOnEncodeTrack(boolean paramBoolean) {
        videoTrackRenderer.stopped2 = paramBoolean;
    }

    /**
     * Width, height and display ratio go into the preferred config, which is read, changed and
     * written back; the ratio is also given to previewLayout so getDisplayedPreviewRatio can
     * return it.
     */
    public final void setPreviewSize(int paramInt1, int paramInt2, float paramFloat) {
        CameraPreferredConfig localCameraPreferredConfig = cameraService.getPreferredConfig();
        localCameraPreferredConfig.setPreviewWidth(paramInt1);
        localCameraPreferredConfig.setPreviewHeight(paramInt2);
        localCameraPreferredConfig.setDisplayPreviewRatio(paramFloat);
        cameraService.setPreferredConfig(localCameraPreferredConfig);
        previewLayout.setDisplayRatio(paramFloat);
    }

    public void setCameraType(CameraType paramCameraType) {
        cameraService.setCameraType(paramCameraType);
    }

    /**
     * Rotated dimensions come from the cached state; the result is 0 until the camera has reported
     * state.
     */
    public int getCameraPreviewWidth() {
        if (cameraState == null) {
            return 0;
        }
        return cameraState.getRotatedPreviewWidth();
    }

    public int getCameraPreviewHeight() {
        if (cameraState == null) {
            return 0;
        }
        return cameraState.getRotatedPreviewHeight();
    }

    public int getCameraPictureWidth() {
        if (cameraState == null) {
            return 0;
        }
        return cameraState.getRotatedPictureWidth();
    }

    public int getCameraPictureHeight() {
        if (cameraState == null) {
            return 0;
        }
        return cameraState.getRotatedPictureHeight();
    }

    public int getMaxFrameRate() {
        if (cameraState == null) {
            return 0;
        }
        return cameraState.maxFps;
    }

    public int getMinFrameRate() {
        if (cameraState == null) {
            return 0;
        }
        return cameraState.minFps;
    }

    /**
     * A positive display ratio on previewLayout wins; otherwise the rotated preview aspect is
     * used, e.g. 1080 by 1920 gives 1080 / 1920 = 0.5625. The float cast on the width keeps this
     * from being integer division, which would give 0.
     */
    public float getDisplayedPreviewRatio() {
        if (cameraState == null) {
            return 0.0F;
        }
        float f = previewLayout.displayRatio;
        if (f > 0.0F) {
            return f;
        }
        return (float) cameraState.getRotatedPreviewWidth() / cameraState.getRotatedPreviewHeight();
    }

    public Rect getDisplayedPreviewRect() {
        return previewLayout.displayRect;
    }

    /**
     * Same read, change and write-back of the preferred config as setPreviewSize.
     */
    public void setPreviewFormat(int paramInt) {
        CameraPreferredConfig localCameraPreferredConfig = cameraService.getPreferredConfig();
        localCameraPreferredConfig.setPreviewFormat(paramInt);
        cameraService.setPreferredConfig(localCameraPreferredConfig);
    }

    public int getPreviewFormat() {
        if (cameraState != null) {
            return cameraState.previewFormat;
        }
        return 0;
    }

    /**
     * Unlike getCameraPictureWidth, this returns the picture size as stored, not rotated.
     */
    public int getPictureWidth() {
        if (cameraState != null) {
            return cameraState.pictureWidth;
        }
        return 0;
    }

    public int getPictureHeight() {
        if (cameraState != null) {
            return cameraState.pictureHeight;
        }
        return 0;
    }

    public int getPictureJpegQuality() {
        if (cameraState != null) {
            return cameraState.pictureJpegQuality;
        }
        return 0;
    }

    public VideoTrackRenderer getVideoTrackRenderer() {
        return videoTrackRenderer;
    }

    public void setCameraFacing(CameraFacing paramCameraFacing) {
        CameraPreferredConfig localCameraPreferredConfig = cameraService.getPreferredConfig();
        localCameraPreferredConfig.setFacing(paramCameraFacing);
        cameraService.setPreferredConfig(localCameraPreferredConfig);
        VideoTrackRenderer localVideoTrackRenderer = videoTrackRenderer;
        // The front camera is mirrored unless flipping has been turned off.
        boolean bool;
        // FRONT with noNeedFlipping false yields true; BACK, or any facing with noNeedFlipping
        // true, yields false.
        if (noNeedFlipping) {
            bool = false;
        } else if (paramCameraFacing == CameraFacing.FRONT) {
            bool = true;
        } else {
            bool = false;
        }
        // The choice is stored in the renderer's prepared flag, and the crop controller and
        // surface manager flags are then recomputed from hasNoOverride so they follow the new
        // value.
        localVideoTrackRenderer.prepared = bool;
        localVideoTrackRenderer.cropController.selected = localVideoTrackRenderer.hasNoOverride();
        localVideoTrackRenderer.surfaceManager.flipped = localVideoTrackRenderer.hasNoOverride();
    }

    /**
     * Cached state wins; before any state arrives, the facing last set in the preferred config is
     * returned.
     */
    public CameraFacing getCameraFacing() {
        if (cameraState != null) {
            return cameraState.facing;
        }
        return cameraService.getPreferredConfig().getFacing();
    }

    /**
     * Re-runs setCameraFacing with the current facing so the new flag reaches the renderer at once
     * instead of waiting for the next facing change.
     */
    public void setNoNeedFlipping(boolean paramBoolean) {
        noNeedFlipping = paramBoolean;
        setCameraFacing(getCameraFacing());
    }

    /**
     * The cached state is updated as well, so getFlashMode reflects the new mode before the
     * service reports back; zoom, focus and fps follow the same pattern.
     */
    public void setFlashMode(String paramString) {
        if (cameraState != null) {
            cameraState.flashMode = paramString;
        }
        cameraService.setFlashMode(paramString);
    }

    public String getFlashMode() {
        if (cameraState != null) {
            return cameraState.flashMode;
        }
        return cameraService.getPreferredConfig().getFlashMode();
    }

    /**
     * The ratio is clamped to at least 1.0 and, when state is known, to at most maxZoomRatio: with
     * a max of 4.0, 0.5 becomes 1.0 and 6.0 becomes 4.0. With no state, only the lower bound is
     * applied before the service is called.
     */
    public void setCameraZoomRatio(float paramFloat) {
        float f = paramFloat;
        if (paramFloat < 1.0F) {
            f = 1.0F;
        }
        if (cameraState != null) {
            if (f > cameraState.maxZoomRatio) {
                f = cameraState.maxZoomRatio;
            }
            cameraState.zoomRatio = f;
        }
        cameraService.setZoomRatio(f);
    }

    public float getCameraZoomRatio() {
        if (cameraState != null) {
            return cameraState.zoomRatio;
        }
        return cameraService.getPreferredConfig().getZoomRatio();
    }

    public void setFocusMode(String paramString) {
        if (cameraState != null) {
            cameraState.focusMode = paramString;
        }
        cameraService.setFocusMode(paramString);
    }

    public String getFocusMode() {
        if (cameraState != null) {
            return cameraState.focusMode;
        }
        return cameraService.getPreferredConfig().getFocusMode();
    }

    public int getMaxNumDetectedFace() {
        if (cameraState != null) {
            return cameraState.maxNumDetectedFace;
        }
        return 0;
    }

    /**
     * 1.0 without state, matching the lower bound that setCameraZoomRatio enforces.
     */
    public float getMaxZoomRatio() {
        if (cameraState != null) {
            return cameraState.maxZoomRatio;
        }
        return 1.0F;
    }

    /**
     * The requested fps is stored as the cached maxFps, which getPreviewFps and getMaxFrameRate
     * both read.
     */
    public void setPreviewFps(int paramInt) {
        if (cameraState != null) {
            cameraState.maxFps = paramInt;
        }
        cameraService.setPreviewFps(paramInt);
    }

    public int getPreviewFps() {
        if (cameraState != null) {
            return cameraState.maxFps;
        }
        return cameraService.getPreferredConfig().getFps();
    }

    public void setCameraPreferredConfig(CameraPreferredConfig paramCameraPreferredConfig) {
        cameraService.setPreferredConfig(paramCameraPreferredConfig);
    }

    public CameraPreferredConfig getCameraPreferredConfig() {
        return cameraService.getPreferredConfig();
    }

    public CameraState getCurrCameraState() {
        return cameraState;
    }

    public interface FaceDetectionListener
    {
    }

    public interface FocusToken
    {
    }

    /**
     * A2Closure forwards renderer pixel reads to onFrame unchanged.
     */
    public static abstract interface FrameListener
    {
        public abstract void onError(Exception paramException);

        public abstract void onFrame(int paramInt1, int paramInt2, ByteBuffer paramByteBuffer);
    }

    public static abstract interface PreviewFrameListener
    {
        /**
         * The boolean result is returned as is to ACamera through PreviewFrameForwarder.
         */
        public abstract boolean onPreviewFrame2(CameraState paramCameraState, byte[] paramArrayOfByte);
    }

    /**
     * Called from CameraServiceListener, RendererErrorForwarder and GlErrorForwarder;
     * onPreviewReady is posted to this view's UI thread rather than called directly.
     */
    public static abstract interface RecordingViewListener {
        public abstract void onError(Throwable paramThrowable);

        public abstract void onPreviewReady();

        public abstract void onPreviewStarted(CameraState paramCameraState, Rect paramRect);

        public abstract void onPreviewStopped();

        public abstract void onConfigChanged(CameraState cameraState, Rect rect);
    }

    /**
     * Adapter that lets a PreviewFrameListener be installed as the service's
     * ACamera.OnPreviewListener.
     */
    final class PreviewFrameForwarder
            implements ACamera.OnPreviewListener
    {
        private final CameraRecordingView.PreviewFrameListener previewListener;

        public PreviewFrameForwarder(CameraRecordingView.PreviewFrameListener paramArrayOfByte)
        {
            this.previewListener = paramArrayOfByte;
        }

        @Override
        public final boolean onPreviewFrame(CameraState paramCameraState, byte[] paramArrayOfByte)
        {
            return this.previewListener.onPreviewFrame2(paramCameraState, paramArrayOfByte);
        }
    }

    /**
     * Each callback that carries state replaces cameraState before notifying
     * recordingViewListener, so the listener and the getters see the same state; onStop is the one
     * callback that clears it.
     */
    final class CameraServiceListener
            implements YukiCameraService.ServiceListener
    {
        private CameraServiceListener() {}

        @Override
        public final void onChangedConfig(CameraState paramCameraState)
        {
            cameraState = paramCameraState;
            if (recordingViewListener == null) {
                return;
            }
            // The rect passed along is previewLayout's current displayRect.
            recordingViewListener.onConfigChanged(cameraState, previewLayout.displayRect);
        }

        @Override
        public final void onFail(Exception paramException)
        {
            if (recordingViewListener == null) {
                return;
            }
            recordingViewListener.onError(paramException);
        }

        @Override
        public final void onStart(CameraState paramCameraState)
        {
            cameraState = paramCameraState;
        }

        @Override
        public final void onStartPreview(CameraState paramCameraState)
        {
            cameraState = paramCameraState;
            // Without a listener, nothing is notified and no ready action is queued.
            if (recordingViewListener == null) {
                return;
            }
            recordingViewListener.onPreviewStarted(cameraState, previewLayout.displayRect);
            VideoTrackRenderer localVideoTrackRenderer = videoTrackRenderer;
            // The pending action is set on the renderer through a queued render task; when the
            // renderer executes it, post moves the callback to this view's UI thread, and the
            // listener is checked again there since it may have been cleared in between.
            VideoTrackRenderer.PendingAction local1 = new VideoTrackRenderer.PendingAction()
            {
                @Override
                public final void execute()
                {
                    post(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            if (recordingViewListener != null) {
                                recordingViewListener.onPreviewReady();
                            }
                        }
                    });
                }
            };
            localVideoTrackRenderer.queueRenderTask(new SetPendingActionRunnable(localVideoTrackRenderer, local1));
        }

        @Override
        public final void onStop(CameraState paramCameraState)
        {
            // After a stop, the getters fall back to defaults or to the preferred config.
            cameraState = null;
        }

        @Override
        public final void onStopPreview(CameraState paramCameraState)
        {
            // Unlike onStop, a preview stop keeps the state, so the getters still report the last
            // camera values.
            cameraState = paramCameraState;
            if (recordingViewListener != null) {
                recordingViewListener.onPreviewStopped();
            }
        }
    }

    public final class EmptyAutoFocusListener
            implements ACamera.OnAutoFocusListener
    {
        private final CameraRecordingView.FocusToken focusToken = null;

        @Override
        public final void onFocusCanceled() {}

        @Override
        public final void onFocusFailed(Exception paramException) {}

        @Override
        public final void onFocusSuccess() {}
    }

    final class FaceDetectionForwarder
            implements ACamera.OnFaceDetectionListener
    {
        private final CameraRecordingView.FaceDetectionListener faceListener;

        public FaceDetectionForwarder(CameraRecordingView.FaceDetectionListener paramFocusToken)
        {
            this.faceListener = paramFocusToken;
        }

        @Override
        public final void onFaceDetected(CameraState paramCameraState, CameraMeta.Face[] paramArrayOfFace)
        {
            PreviewLayout localPreviewLayout = previewLayout;
            cameraService.getCameraSensorRect();
        }
    }

    /**
     * Errors from the renderer's errorListener go to recordingViewListener, or are dropped when
     * none is set.
     */
    final class RendererErrorForwarder
            implements VideoTrackRenderer.ErrorListener
    {
        private RendererErrorForwarder() {}

        @Override
        public final void onError(Throwable paramThrowable)
        {
            if (recordingViewListener == null) {
                return;
            }
            recordingViewListener.onError(paramThrowable);
        }
    }

    /**
     * Receives GL errors through the renderer's constructor argument, with the same rule of
     * dropping them when no listener is set.
     */
    final class GlErrorForwarder
            implements GlRenderer.ErrorListener
    {
        private GlErrorForwarder() {}

        @Override
        public final void onError(Throwable paramThrowable)
        {
            if (recordingViewListener == null) {
                return;
            }
            recordingViewListener.onError(paramThrowable);
        }
    }
}
