/*
 * Renders frames from a surface texture into an offscreen target frame buffer. It then copies that
 * buffer to the display through a swapper and, when a recording track is set, into a separate
 * recording target with its own EGL context. onSurfaceAttached creates the target buffer, the
 * swappers and, when encoder is set, the input Surface that encoder renders into;
 * onSurfaceDetached releases them again. onDrawFrame takes the next frame transform from the frame
 * source, runs any pending action, then draws the target buffer to the display. Crop and size
 * changes resize the target buffer, whose size listeners rebuild the swappers; errors are reported
 * on the main handler.
 */
package com.linecorp.yuki.camera.effect.android.recorder;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.Surface;

import com.linecorp.opengl.EglRendererHandle;
import com.linecorp.opengl.FrameBuffer;
import com.linecorp.opengl.GlRenderer;
import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.RenderTarget;
import com.linecorp.opengl.ScreenRenderTarget;
import com.linecorp.opengl.jni.EGLRendererJNI;
import com.linecorp.opengl.math.Matrix4;
import com.linecorp.opengl.render.TextureRenderer;
import com.linecorp.opengl.swap.Swapper;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.muxing.FrameRateMeter;
import com.linecorp.yuki.camera.effect.android.track.VideoDecodeTrack;
import com.linecorp.yuki.camera.effect.android.track.VideoEncodeTrack;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoTrackRenderer extends TextureRenderer {
    private static final String TAG = "VideoTrackRenderer";

    public interface FrameListener {
        void onFrameRequested();
        void onFrameDrawn();
        void onStop();
    }

    public interface PendingAction {
        void execute();
    }

    public interface PixelReadListener {
        void onPixelsRead(int width, int height, ByteBuffer pixels);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    /**
     * Receives the encode surface from the recording track and is registered in onSurfaceAttached.
     */
    final class RecordingSurfaceCallback implements VideoEncodeTrack.SurfaceListener {
        @Override
        public void onSurfaceCreated(Surface surface) {
            DebugLog.log(TAG, "onAvailableRecordingSurface");
            try {
                final EglRendererHandle egl2 = eglRenderer;
                final EglRendererHandle egl = VideoTrackRenderer.this.egl;
                egl2.ensureCreated();
                // The recording context copies the main context's GL version and ES bit so both
                // are created with the same settings.
                egl2.glVersion = egl.glVersion;
                egl2.glEsVersionBit = egl.glEsVersionBit;
                egl2.initAttempted = true;
                // Creates the recording context on the encode surface, passing the main context's
                // handle; a false result becomes an exception so it reaches reportError.
                if (EGLRendererJNI.createWithWindow(egl2.handle, surface, egl2.glVersion, egl2.glEsVersionBit, true, egl.handle)) {
                    egl2.contextCreated = true;
                } else {
                    throw new Exception("Could not createWithSurface EGLRenderer. glVersion: " + egl2.glVersion + " glEsVersionBit: " + egl2.glEsVersionBit);
                }
                // Makes the main context current again so that later GL calls on this thread
                // target it.
                egl.makeCurrent();
            } catch (Throwable e) {
                reportError(e);
            }
        }

        @Override
        public void onSurfaceDestroyed(Surface surface) {
            DebugLog.log(TAG, "onUnAvailableRecordingSurface");
            // Releases the recording context and restores the main context as current.
            eglRenderer.release();
            egl.makeCurrent();
        }

    }

    /**
     * onDrawFrame treats a null result from acquireBuffer as no new frame being available.
     */
    final class DefaultFrameSource extends FrameSource {
        @Override
        public Matrix4 acquireBuffer() {
            return surfaceManager.acquireFrame();
        }
    }

    /**
     * Logs the size and rebuilds the display swapper. It is attached to both the render target and
     * the target buffer, so resizing either one refreshes the display mapping.
     */
    final class FrameBufferListener implements RenderTarget.SizeListener {
        private final String name;

        public FrameBufferListener(String name) {
            this.name = name;
        }

        @Override
        public void onSizeChanged(RenderTarget renderTarget, int w, int h) {
            DebugLog.log(TAG, name + " FrameBuffer resize w: " + w + " h: " + h);
            VideoTrackRenderer.this.displaySwapper.update();
        }
    }

    /**
     * EGL context for the recording surface. It is created in RecordingSurfaceCallback and
     * released when that surface is destroyed or in onRelease.
     */
    final EglRendererHandle eglRenderer = new EglRendererHandle();
    /**
     * Added to the render controller in the constructor; setCropRect queues crop update tasks on
     * it.
     */
    public final FrameRenderer cropController = new FrameRenderer();
    /**
     * Set to the recording track's frame rate and reset when the recording buffer is created.
     */
    private final FrameRateMeter frameRateController = new FrameRateMeter();

    public FrameListener frameListener;
    private boolean needsReset;

    /**
     * Crop in source pixels; when it is non-null, its size overrides the target buffer size.
     */
    RectF cropRect;

    private FrameSource frameSource = new DefaultFrameSource();

    /**
     * Executed once by the next onDrawFrame that gets past frame acquisition, then cleared.
     */
    PendingAction pendingAction;

    private boolean drawEnabled = true;

    private VideoDecodeTrack encoder;
    private Surface inputSurface;

    /**
     * Offscreen buffer that the render controller draws into; its texture feeds the display,
     * recording and capture swappers.
     */
    FrameBuffer targetFrameBuffer;
    /**
     * Crop and rotation used when the display swapper is built; UpdateCropRunnable changes them.
     */
    RectF targetCropRect;
    int targetRotation;

    private FrameBufferListener mainFrameBufferListener = new FrameBufferListener("MainFrameBuffer");
    private FrameBufferListener targetFrameBufferListener = new FrameBufferListener("TargetFrameBuffer");

    private VideoEncodeTrack recordingTrack;
    private ScreenRenderTarget recordingFrameBuffer;
    private RectF recordingCropRect;
    private int recordingRotation;

    /**
     * Null until createTargetFrameBuffer runs and again after release; while it is null, transform
     * yields identity and onDrawFrame skips the display draw.
     */
    Swapper displaySwapper;
    /**
     * Draws the target buffer into recordingFrameBuffer and is rebuilt by RecordingResizeListener
     * when the target buffer resizes.
     */
    Swapper recordingSwapper;

    public ErrorListener errorListener;

    public boolean paused;
    public boolean started = false;
    public boolean stopped2 = false;
    public boolean prepared;

    private Integer requestWidth = null;
    private Integer requestHeight = null;

    /**
     * Set once a frame request has been reported to frameListener; until resetDrawRequest or
     * onRelease clears it, only forced draws report again.
     */
    private AtomicBoolean drawRequested = new AtomicBoolean(false);

    public VideoTrackRenderer(GlRenderer.ErrorListener errorListener) {
        super(errorListener);
        renderController.addRenderer(cropController);
    }

    public boolean hasNoOverride() {
        return !paused && prepared;
    }

    /**
     * Runs on the render thread. It stores a copy of the rectangle, queues a crop task and resizes
     * the target buffer to the crop size; null clears the crop, so the buffer returns to the
     * texture size.
     */
    public void setCropRect(final Rect rect) {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                if (rect == null) {
                    cropRect = null;
                } else {
                    cropRect = new RectF(rect);
                }

                cropController.enqueue(new CropUpdateTask(cropController, cropRect));

                resizeTargetFrameBuffer();
            }
        });
    }

    @Override
    public synchronized void setListener(TextureListener listener) {
        DebugLog.log(TAG, "setOnVirtualSurfaceListener listener: " + listener);

        // Throws once encoder is set, because onSurfaceAttached then sizes the target from the
        // encoder's input format instead.
        if (encoder != null) {
            throw new IllegalStateException("You should not call setOnVirtualSurfaceListener() after calling setTracks() with videoDecodeTrack.");
        }

        super.setListener(listener);
    }

    @Override
    public synchronized void setOverrideSize(Integer width, Integer height) {
        DebugLog.log(TAG, "setVirtualSurfaceSize requestWidth: " + width + " requestHeight: " + height);

        if (encoder != null) {
            throw new IllegalStateException("You should not call setVirtualSurfaceSize() after calling setTracks() with videoDecodeTrack.");
        }

        this.requestWidth = width;
        this.requestHeight = height;

        super.setOverrideSize(width, height);
    }

    /**
     * Writes the display swapper's mapping into matrix, or identity before the target buffer
     * exists.
     */
    public synchronized void transform(Matrix4 matrix) {
        if (displaySwapper == null) {
            matrix.setIdentity();
        } else {
            displaySwapper.transform(matrix);
        }
    }

    /**
     * Posted work that renders the target buffer at the given rotation into a temporary buffer and
     * reads it back as RGBA for listener; it does nothing when no target buffer exists.
     */
    public synchronized void captureFrame(final int rotation, final PixelReadListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (targetFrameBuffer == null) return;

                int srcWidth = targetFrameBuffer.getWidth();
                int srcHeight = targetFrameBuffer.getHeight();
                int bytesPerPixel = 4;
                // Width times height is the same before and after a quarter-turn swap, so this
                // size still fits the read area; for example, 1280x720 gives 3,686,400 bytes.
                int dataSize = srcWidth * srcHeight * bytesPerPixel;

                // Quarter turns swap the output dimensions, so a 1280x720 source read at 90
                // becomes 720x1280.
                if (rotation == 90 || rotation == 270) {
                    int temp = srcWidth;
                    srcWidth = srcHeight;
                    srcHeight = temp;
                }

                FrameBuffer tmpBuffer = new FrameBuffer(srcWidth, srcHeight);
                Swapper swapper = new Swapper(targetFrameBuffer.textureId, tmpBuffer, null, 0, rotation, true, false);

                swapper.draw();

                ByteBuffer pixels = ByteBuffer.allocateDirect(dataSize);
                GLES20.glReadPixels(0, 0, srcWidth, srcHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                pixels.limit(dataSize);

                // The listener runs on the render thread before cleanup, and the pixels live in
                // their own direct buffer rather than in tmpBuffer.
                listener.onPixelsRead(srcWidth, srcHeight, pixels);

                // Rebinds the main render target, because drawing into tmpBuffer changed the bound
                // target.
                renderTarget.bind();

                swapper.release();

                tmpBuffer.release();
            }
        });
    }

    @Override
    public synchronized void onSurfaceAttached(GlTexture surface) {
        DebugLog.log(TAG, "onCreateVirtualSurfaceTexture w: " + surface.width + " h: " + surface.height);

        // Each source overrides the one before: first the surface size, then the encoder's
        // mandatory input size, then the crop size. For example, a 1920x1080 surface with a
        // 640x480 crop gives a 640x480 buffer.
        int targetWidth = surface.width;
        int targetHeight = surface.height;

        if (encoder != null) {
            targetWidth = encoder.inputFormat.mandatory.width;
            targetHeight = encoder.inputFormat.mandatory.height;
        }

        if (cropRect != null) {
            targetWidth = (int) cropRect.width();
            targetHeight = (int) cropRect.height();
        }

        // Does nothing if the target buffer already exists.
        createTargetFrameBuffer(targetWidth, targetHeight);

        FrameBuffer targetFrameBuffer = this.targetFrameBuffer;
        VideoEncodeTrack recordingTrack = this.recordingTrack;
        // Passed as a flag to the recording swapper; it is true only when encoder is set.
        boolean rotationExchanged = encoder != null;
        // The recording buffer is built once, only after a target buffer exists and a recording
        // track is set; its size and output rotation come from the track's source format.
        if (this.recordingFrameBuffer == null && targetFrameBuffer != null && recordingTrack != null) {
            DebugLog.log(TAG, "createRecordingFrameBuffer w: " + recordingTrack.sourceFormat.videoFormat.width + " h: " + recordingTrack.sourceFormat.videoFormat.height);

            float frameRate = recordingTrack.sourceFormat.videoFormat.frameRate;
            this.frameRateController.setFrameRate(frameRate);
            this.frameRateController.reset();

            this.recordingFrameBuffer = new ScreenRenderTarget(recordingTrack.sourceFormat.videoFormat.width, recordingTrack.sourceFormat.videoFormat.height);
            this.recordingSwapper = new Swapper(targetFrameBuffer.textureId, this.recordingFrameBuffer, this.recordingCropRect, this.recordingRotation, recordingTrack.sourceFormat.videoFormat.rotation, rotationExchanged, true);

            // Keeps the recording swapper in step with resizes of the target buffer.
            targetFrameBuffer.addListener(new RecordingResizeListener(this));
            recordingTrack.setOutputListener(new RecordingSurfaceCallback(), Looper.myLooper());
        }

        VideoDecodeTrack videoDecodeTrack = this.encoder;
        // The input Surface is created once, and only when both encoder and a surface texture
        // exist; encoder then outputs into that texture.
        if (this.inputSurface == null) {
            final SurfaceTexture surfaceTexture = getSurfaceTexture();
            if (videoDecodeTrack == null || surfaceTexture == null) {
                return;
            }
            DebugLog.log(TAG, "createInputSurface w: " + getSurface().width + " h: " + getSurface().height);
            surfaceManager.acquireFrame();
            this.inputSurface = new Surface(surfaceTexture);
            videoDecodeTrack.setOutputSurface2(this.inputSurface);
            try {
                // A start failure is passed to reportError instead of being thrown, so attachment
                // still returns normally.
                videoDecodeTrack.start(null);
            } catch (Exception e) {
                reportError(e);
            }

            getView();
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GlTexture surface) {
        DebugLog.log(TAG, "onResizeVirtualSurfaceTexture w: " + surface.width + " h: " + surface.height);
        resizeTargetFrameBuffer();
    }

    /**
     * Stops encoder and clears its output surface before releasing that Surface. It then releases
     * the recording buffer and swapper and detaches the track listener, and finally the target
     * buffer and display swapper.
     */
    @Override
    public synchronized void onSurfaceDetached(GlTexture surface) {
        DebugLog.log(TAG, "onReleaseVirtualSurfaceTexture w: " + surface.width + " h: " + surface.height);
        VideoDecodeTrack videoTrack = this.encoder;
        if (this.inputSurface != null && videoTrack != null) {
            DebugLog.log(TAG, "releaseInputSurface");
            videoTrack.stop();
            videoTrack.setOutputSurface2(null);

            this.inputSurface.release();
            this.inputSurface = null;
        }

        VideoEncodeTrack encodeTrack = this.recordingTrack;
        if (this.recordingFrameBuffer != null) {
            DebugLog.log(TAG, "releaseRecordingFrameBuffer");
            this.recordingFrameBuffer.release();
            this.recordingFrameBuffer = null;
            this.recordingSwapper.release();
            this.recordingSwapper = null;

            if (encodeTrack != null) {
                encodeTrack.setOutputListener(null, null);
            }
        }

        releaseTargetFrameBuffer();
    }

    public void resetDrawRequest() {
        drawRequested.set(false);
    }

    /**
     * Returns true only when the target buffer was drawn to the display, and false when drawing is
     * disabled or no display swapper exists.
     */
    @Override
    public synchronized boolean onDrawFrame(boolean force) {
        // Reports a frame request at most once until the flag is reset, unless force is set.
        if (force || drawRequested.get() == false) {
            if (frameListener != null) {
                frameListener.onFrameRequested();
            }

            drawRequested.set(true);
        }

        drawSurface: {
            // A reset replays the last buffer once without acquiring a new one, and skips the
            // pending action.
            if (needsReset) {
                Matrix4 m = frameSource.currentBuffer;
                if (m != null) {
                    renderController.updateFrame(m);
                }
                needsReset = false;
                break drawSurface;
            }

            FrameSource source = frameSource;
            // Acquires a new transform only when the source is ready and nothing is pending.
            if (source.ready && source.pendingBuffer == null) {
                source.pendingBuffer = source.acquireBuffer();
                if (source.pendingBuffer == null) {
                    break drawSurface;
                }
            }

            if (source.pendingBuffer != null) {
                source.currentBuffer = source.pendingBuffer;
                // If the controller rejects the frame, pendingBuffer is kept so the next call
                // retries it, and the pending action waits as well.
                boolean updated = renderController.updateFrame(source.pendingBuffer);
                if (!updated) {
                    getView();
                    break drawSurface;
                }
                source.pendingBuffer = null;
            }

            if (pendingAction != null) {
                pendingAction.execute();
                pendingAction = null;
            }

            source.ready = true;
            if (!source.ready) {
                getView();
            }
        }

        // onFrameDrawn fires whenever a target buffer exists, even if the display draw below is
        // skipped.
        if (frameListener != null && this.targetFrameBuffer != null) {
            frameListener.onFrameDrawn();
        }

        if (drawEnabled == false || this.displaySwapper == null) {
            return false;
        }

        // Saves the bound 2D texture's filters, forces linear filtering for the display copy, then
        // restores the saved values so other draws keep their own settings.
        int[] oldTexParams = new int[2];
        GLES20.glGetTexParameteriv(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, oldTexParams, 0);
        GLES20.glGetTexParameteriv(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, oldTexParams, 1);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        this.displaySwapper.draw();

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, oldTexParams[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, oldTexParams[1]);

        return true;
    }

    /**
     * Releases the recording context only if it was created, then clears the draw request and
     * notifies frameListener before the base release.
     */
    @Override
    public void onRelease() {
        if (eglRenderer.contextCreated) {
            eglRenderer.release();
        }
        drawRequested.set(false);

        if (frameListener != null) {
            frameListener.onStop();
        }

        super.onRelease();
    }

    /**
     * Posting to the main handler runs errorListener on that handler's thread, whichever thread
     * raised the error; if no listener is set at that point, the error is dropped.
     */
    protected void reportError(final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(e);
                }
            }
        });
    }

    /**
     * From here on, the render controller draws into the new buffer instead of directly into the
     * render target.
     */
    private synchronized void createTargetFrameBuffer(int w, int h) {
        if (targetFrameBuffer != null) {
            return;
        }

        DebugLog.log(TAG, "createTargetFrameBuffer w: " + w + " h: " + h);

        RenderTarget parent = renderTarget;
        targetFrameBuffer = new FrameBuffer(w, h);
        displaySwapper = new Swapper(targetFrameBuffer.textureId, parent, targetCropRect, targetRotation, 0, true, true);

        // Resizing either the render target or the target buffer rebuilds the display swapper.
        parent.addListener(mainFrameBufferListener);
        targetFrameBuffer.addListener(targetFrameBufferListener);

        renderController.setRenderTarget(targetFrameBuffer);
    }

    /**
     * Not synchronized. It resizes only when a target buffer and a texture both exist and the
     * wanted size differs from the current one.
     */
    void resizeTargetFrameBuffer() {
        GlTexture glTexture = surfaceManager.texture;
        if (targetFrameBuffer == null || glTexture == null) {
            return;
        }

        int targetWidth = glTexture.width;
        int targetHeight = glTexture.height;
        if (cropRect != null) {
            targetWidth = (int) cropRect.width();
            targetHeight = (int) cropRect.height();
        }

        if (targetFrameBuffer.getWidth() == targetWidth && targetFrameBuffer.getHeight() == targetHeight) {
            return;
        }

        targetFrameBuffer.resize(targetWidth, targetHeight);
    }

    /**
     * Removes both listeners before release so that no resize callback rebuilds the display
     * swapper; the render controller is detached last.
     */
    private synchronized void releaseTargetFrameBuffer() {
        if (targetFrameBuffer == null) {
            return;
        }

        DebugLog.log(TAG, "releaseTargetFrameBuffer");

        RenderTarget parent = renderTarget;
        parent.removeListener(mainFrameBufferListener);
        targetFrameBuffer.removeListener(targetFrameBufferListener);
        targetFrameBuffer.release();
        targetFrameBuffer = null;

        if (displaySwapper != null) {
            displaySwapper.release();
            displaySwapper = null;
        } else {
            DebugLog.logInfo(TAG, "releaseTargetFrameBuffer : displayFrameBufferSwapper is null.");
        }

        renderController.setRenderTarget(null);
    }

    /**
     * Per-frame state for onDrawFrame: currentBuffer is the last transform given to the
     * controller, pendingBuffer is one acquired but not yet accepted, and ready gates acquisition.
     */
    abstract class FrameSource {
        Matrix4 currentBuffer;
        Matrix4 pendingBuffer;
        boolean ready = true;

        abstract Matrix4 acquireBuffer();
    }
}
