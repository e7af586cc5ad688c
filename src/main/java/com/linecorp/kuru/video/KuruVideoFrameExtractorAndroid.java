/*
 * Decodes the video track of one file or URI with MediaCodec, renders each decoded frame onto a
 * SurfaceTexture, copies it into a texture handed out by native code, and passes it back to native
 * code with a presentation time. prepare() runs on a thread with a current EGL context and builds
 * a context shared with it. It then starts two HandlerThreads: the frame-proc thread makes that
 * context current, owns the SurfaceTexture and does the GL copy, while the worker thread owns the
 * extractor and codec. The worker decodes one step per message and reposts
 * MSG_ON_FRAME_COPY_COMPLETE to itself to keep going. mLock, mFrameCopyCompleteCondition and
 * mSurfaceTextureUpdateWaiting let only one rendered frame be waiting for its copy at a time.
 * Prepare and seek results reach native code through callbacks, and quit() blocks until both
 * threads have freed their resources.
 */
package com.linecorp.kuru.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.linecorp.kuru.video.gl.EglContextHolder;
import com.linecorp.kuru.video.gl.FrameBuffer;
import com.linecorp.kuru.video.gl.FrameRect;
import com.linecorp.kuru.video.gl.GlProgram;
import com.linecorp.kuru.video.gl.GlUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * <p/>
 * How to use this class
 * - call {@link #init()}
 * - new instance  {@link #KuruVideoFrameExtractorAndroid()}
 * - call {@link #setNativeHandle(long)}
 * - call {@link #setDataSource(Context, Uri)} or {@link #setDataSource(String)}
 * - call {@link #prepare()}
 * - call {@link #start()}
 * - call {@link #uninit()} after finish using this class
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@Keep
public class KuruVideoFrameExtractorAndroid {

    private static final String TAG = "KuruVideoFrameExtractor";

    private static final boolean DEBUG = false;

    private static final boolean VERBOSE = true;

    /**
     * After a start or seek, output frames whose pts is more than this far before the target are
     * dropped; a target of 2,000,000 us keeps frames from 1,900,000 us on.
     */
    private static final int SEEK_PTS_US_TOLERANCE = 100000;
    /**
     * A seek target just ahead of the last shown frame, within this distance, is reached by
     * decoding on; with the last frame at 1,000,000 us, 1,300,000 decodes on, while 1,600,000
     * seeks the extractor.
     */
    private static final int SEEK_PTS_US_COLLAPSE_DISTANCE = 500000;

    /**
     * MediaCodec dequeue timeouts are in microseconds, so each dequeue waits at most 5 ms.
     */
    private static final int CODEC_INPUT_TIMEOUT = 5000;
    private static final int CODEC_OUTPUT_TIMEOUT = 5000;

    /**
     * Passed to every native call; prepare() already uses it, so setNativeHandle() must come
     * first.
     */
    private long mNativeHandle;
    /**
     * External texture behind mSurfaceTexture; 0 means none yet, and initTexture() then generates
     * one.
     */
    private int mTexName;

    /**
     * mPreparing makes a second prepare() a no-op until the worker finishes; mPrepared gates
     * start(), resume() and seekToPts().
     */
    private boolean mPrepared = false;
    private boolean mPreparing = false;

    /**
     * Set when native code can take no more frames; only then does MSG_RESUME restart the decode
     * loop.
     */
    private boolean mWaitingResume = false;

    private boolean mLooping = true;

    /**
     * Recreated in each prepareImpl() and used only on the worker thread.
     */
    private MediaExtractor mExtractor;
    // Don't reuse this instance.
    // Always create new MediaMetadataRetriever instance
    private MediaMetadataRetriever mMetadataRetriever;
    private MediaCodec mVideoCodec;
    private MediaFormat mVideoMediaFormat;

    /**
     * True after prepare, start and seek; until a frame reaches the target less the tolerance,
     * decoded frames are dropped instead of rendered.
     */
    private boolean mWaitingFirstFrame;
    /**
     * Makes the first accepted frame after a start or seek report seek completion once.
     */
    private boolean mWaitingSeekComplete;
    // pts of the last output buffer released to the SurfaceTexture
    private long mSurfaceTextureLastPts;

    /**
     * True only from construction, so the base pts is taken from the very first frame and is not
     * reset by prepare, start or seek.
     */
    private boolean mWaitingFirstPtsReading = true;
    // the first pts read after open; subtracted from the pts of later frames
    private long mFirstPtsReading = 0;

    /**
     * Target pts of the latest seek, or 0 after start; compared with output pts while
     * mWaitingFirstFrame is set.
     */
    private long mRequestedSeekPtsUs = 0;

    /**
     * Codec output target, created on the frame-proc thread in initTexture() and released in
     * releaseGL().
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * setDataSource() only records how to open the source; the extractor and retriever are opened
     * on the worker thread in prepareImpl().
     */
    private DataSourceSetter mSetDataSourceRunnable;
    // status fields
    private AtomicBoolean mQuitRequested = new AtomicBoolean(false);
    /**
     * True from the moment the worker renders an output buffer to the SurfaceTexture until the
     * listener has copied it; while true the worker waits on the condition.
     */
    private AtomicBoolean mSurfaceTextureUpdateWaiting = new AtomicBoolean();
    private long mPendingSeekPtsUs = 0;
    /**
     * Largest pts of non-EOS output since the last start, reported to native code as the
     * end-of-stream pts.
     */
    private long mLargestPtsUs = 0;
    /**
     * 4x4 texture transform read from the SurfaceTexture for each frame and passed to the copy
     * shader.
     */
    private float[] mSurfaceTextureTransformMatrix = new float[16];

    /**
     * Rotation in degrees from metadata; width and height are stored already swapped for 90 and
     * 270.
     */
    private int mVideoRotation = 0;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoFps = 0;
    private long mVideoDurationUs = 0;

    private HandlerThread mHandlerWorkerThread;
    private WorkerHandler mWorkerHandler;

    private HandlerThread mHandlerFrameProcThread;
    private FrameProcHandler mFrameProcHandler;

    /**
     * Created once in prepare() on the caller's thread, made current on the frame-proc thread, and
     * destroyed there on MSG_QUIT.
     */
    private EglContextHolder mSharedEGLContext = new EglContextHolder();

    /**
     * Guards the handoff between the worker and the listener, and the listener's GL work.
     */
    private ReentrantLock mLock = new ReentrantLock();
    /**
     * Calls updateTexImage and draws with GL, so it relies on the EGL context the frame-proc
     * thread made current; it writes one native frame texture per decoded frame.
     */
    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Clearing the flag on quit keeps the worker from waiting on a frame that will never
            // be copied.
            if (mQuitRequested.get()) {
                mSurfaceTextureUpdateWaiting.set(false);
                return;
            }

            try {
                mLock.lock();

                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(mSurfaceTextureTransformMatrix);
                // The timestamp is in nanoseconds; 33,366,000 ns becomes 33,366 us.
                long ptsUs = surfaceTexture.getTimestamp() / 1000;

                // Native code supplies a free texture and copyTexture() draws the latched frame
                // into it, applying the SurfaceTexture transform.
                GameplayTexture frameTexture = dequeFreeFrameTexture();
                copyTexture(mTexName, frameTexture.getTextureName(), mSurfaceTextureTransformMatrix);
                // Below API 23 the pts the worker recorded when it rendered the buffer is used
                // instead of the SurfaceTexture timestamp.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ptsUs = mSurfaceTextureLastPts;
                }

                // The first frame ever seen defines time zero; with a first pts of 66,000 us, a
                // later frame at 99,000 us is written as 33,000 us.
                if (mWaitingFirstPtsReading) {
                    mWaitingFirstPtsReading = false;
                    mFirstPtsReading = ptsUs;
                }

                ptsUs -= mFirstPtsReading;
                writeFrameTexture(frameTexture, ptsUs);
            } catch (RuntimeException ignore) {
            } finally {
                // Runs even when a GL or SurfaceTexture call throws, so the worker blocked in
                // await() always wakes and goes on decoding.
                mSurfaceTextureUpdateWaiting.set(false);
                mFrameCopyCompleteCondition.signalAll();
                mLock.unlock();
            }
        }
    };

    /**
     * Signalled by the listener after each copy and by releaseInternalThread() on quit.
     */
    private Condition mFrameCopyCompleteCondition = mLock.newCondition();

    private static long getCurrentSystemTime() {
        return SystemClock.uptimeMillis();
    }

    @Keep
    public KuruVideoFrameExtractorAndroid() {
    }

    @Keep
    public static void init() {
        nativeInitJni();
    }

    @Keep
    public static void uninit() {
        nativeDetachJniThread();
    }

    /**
     * On failure this reports false with width, height and duration 0, since prepare() zeroed them
     * and prepareImpl() sets them only after the codec has started.
     */
    private void triggerNotifyPrepareComplete() {
        nativeTriggerNotifyPrepareComplete(mNativeHandle, mPrepared, getWidth(), getHeight(), getDurationUs());
    }

    private void triggerNotifySeekComplete(boolean completed, long ptsUs) {
        nativeTriggerNotifySeekComplete(mNativeHandle, completed, ptsUs);
    }

    /**
     * Only records the source, replacing any earlier one; no I/O happens until prepare().
     */
    @Keep
    public void setDataSource(@NonNull final Context context, @NonNull final Uri uri) {
        mSetDataSourceRunnable = new DataSourceSetter() {
            @Override
            public void applyDataSource() throws IOException {
                mExtractor.setDataSource(context, uri, null);
                mMetadataRetriever.setDataSource(context, uri);
            }
        };
    }

    @Keep
    public void setDataSource(@NonNull final String path) {
        mSetDataSourceRunnable = new DataSourceSetter() {
            @Override
            public void applyDataSource() throws IOException {
                mExtractor.setDataSource(path, null);
                mMetadataRetriever.setDataSource(path);
            }
        };
    }

    /**
     * If set to a nonzero name before prepare(), initTexture() wraps it instead of generating one;
     * releaseGL() deletes it on quit either way.
     */
    @Keep
    public void setTextureForSurfaceTexture(int texName) {
        mTexName = texName;
    }

    interface DataSourceSetter {
        void applyDataSource() throws IOException;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 when there
     * is none.
     */
    private int selectVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Built lazily on the first copy, on the frame-proc thread, and freed in releaseGL().
     */
    private FrameRect mCopyTextureFrameRect;
    private FrameBuffer mCopyTextureFrameBuffer;

    /**
     * Draws the external source texture, through the given texture transform, into the 2D
     * destination texture attached to an offscreen framebuffer. The current framebuffer binding
     * and viewport are saved first and restored at the end, so the caller's GL state is left as it
     * was.
     */
    private void copyTexture(int srcTexName, int dstTexName, float[] texTranformMatrix) {
        if (mCopyTextureFrameRect == null) {
            GlProgram program = new GlProgram(GlProgram.TextureType.TEXTURE_EXT);
            mCopyTextureFrameRect = new FrameRect(program);
        }

        if (mCopyTextureFrameBuffer == null) {
            mCopyTextureFrameBuffer = new FrameBuffer();
        }

        FrameBuffer frameBuffer = mCopyTextureFrameBuffer;

        // Rotation-adjusted size: a 1920x1080 stream tagged 90 degrees draws into a 1080x1920
        // viewport.
        int srcWidth = getWidth();
        int srcHeight = getHeight();

        FrameBuffer.SavedGlState savedState = new FrameBuffer.SavedGlState();
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedState.framebuffer, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedState.viewport, 0);

        // New framebuffer uses entire texture.
        GLES20.glViewport(0, 0, srcWidth, srcHeight);

        // Switch to the new framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, dstTexName, 0);
        GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

        FrameRect frameRect = mCopyTextureFrameRect;
        // Draw the src texture.
        GlProgram program = frameRect.program;
        // The identity MVP leaves the quad filling the viewport, so only the texture matrix
        // changes the image.
        float[] mvpMatrix = GlUtil.IDENTITY_MATRIX;
        FloatBuffer vertexBuffer = frameRect.vertexData.vertices;
        int vertexCount = frameRect.vertexData.vertexCount;
        int coordsPerVertex = frameRect.vertexData.coordsPerVertex;
        int vertexStride = frameRect.vertexData.vertexStride;
        FloatBuffer texCoordBuffer = frameRect.vertexData.texCoords;
        int texCoordStride = frameRect.vertexData.texStride;

        GlUtil.checkGlError("draw start");

        // Select the program.
        GLES20.glUseProgram(program.handle);
        GlUtil.checkGlError("glUseProgram");

        // Configure shader inputs.
        // Set the texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(program.textureTarget, srcTexName);

        GLES20.glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        GLES20.glUniformMatrix4fv(program.texMatrixLocation, 1, false, texTranformMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        GLES20.glEnableVertexAttribArray(program.positionLocation);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(program.positionLocation, coordsPerVertex,
                GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(program.texCoordLocation);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(program.texCoordLocation, 2,
                GLES20.GL_FLOAT, false, texCoordStride, texCoordBuffer);
        GlUtil.checkGlError("glVertexAttribPointer");

        // Populate the convolution kernel, if present.
        if (program.kernelOffsetLocation >= 0) {
            GLES20.glUniform1fv(program.kernelOffsetLocation, 9,
                    program.kernelOffsets, 0);
            GLES20.glUniform2fv(program.kernelWeightLocation, 9,
                    program.kernelWeights, 0);
            GLES20.glUniform1f(program.kernelScaleLocation, program.kernelScale);
        }

        // Draw the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GlUtil.checkGlError("glDrawArrays");

        // Done -- disable vertex arrays, textures, and program.
        GLES20.glDisableVertexAttribArray(program.positionLocation);
        GLES20.glDisableVertexAttribArray(program.texCoordLocation);
        GLES20.glBindTexture(program.textureTarget, 0);
        GLES20.glUseProgram(0);

        // Restore the original viewport.
        GLES20.glViewport(savedState.viewport[0], savedState.viewport[1], savedState.viewport[2],
                savedState.viewport[3]);

        // Restore the original framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedState.framebuffer[0]);
    }

    /**
     * Runs on the frame-proc thread with the shared context current; any previous SurfaceTexture
     * is released so each prepare gets a new one bound to mTexName.
     */
    private void initTexture() {
        if (mTexName == 0) {
            int[] texNames = new int[1];
            GLES20.glGenTextures(1, texNames, 0);
            setTextureForSurfaceTexture(texNames[0]);
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mSurfaceTexture = new SurfaceTexture(mTexName);
    }

    /**
     * Must be called on a thread whose current EGL context the decoded frames should be shared
     * with, as it reads eglGetCurrentContext(). It resets the stream state, builds the shared
     * context on the first call, starts both threads and posts MSG_PREPARE to the frame-proc
     * thread. The result arrives later through nativeTriggerNotifyPrepareComplete.
     */
    @Keep
    public void prepare() {
        // A call made while a prepare is running is ignored; without a data source it throws.
        if (mPreparing) {
            return;
        }

        if (mSetDataSourceRunnable == null) {
            throw new RuntimeException("setDataSource() must have been called");
        }
        mVideoFps = 0;
        mVideoDurationUs = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mVideoRotation = 0;
        mPrepared = false;
        mPreparing = true;
        mWaitingFirstFrame = true;   // previous position should be ignored
        mSurfaceTextureLastPts = 0;

        // Clears any end-of-stream pts left from an earlier stream.
        nativeSetDetectedEosPts(mNativeHandle, 0);

        // create a context shared with the calling thread's current context
        EglContextHolder sharedEGLContext = mSharedEGLContext;
        // The new context uses the same config id as the caller's current context and shares with
        // it, so textures written here are visible there.
        if (sharedEGLContext.egl == null) {
            sharedEGLContext.egl = (EGL10) EGLContext.getEGL();
            sharedEGLContext.display = sharedEGLContext.egl.eglGetCurrentDisplay();
            EGLContext currentContext = sharedEGLContext.egl.eglGetCurrentContext();
            int[] configId = new int[1];
            sharedEGLContext.egl.eglQueryContext(sharedEGLContext.display, currentContext, EGL10.EGL_CONFIG_ID, configId);
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!sharedEGLContext.egl.eglChooseConfig(sharedEGLContext.display,
                    new int[]{EGL10.EGL_CONFIG_ID, configId[0], EGL10.EGL_NONE}, configs, 1, numConfigs)) {
                throw new RuntimeException("unable to get eglconfig from config_id : " + configId[0]);
            }
            EGLConfig config = configs[0];
            // 12440: EGL_CONTEXT_CLIENT_VERSION
            sharedEGLContext.context = sharedEGLContext.egl.eglCreateContext(sharedEGLContext.display, config,
                    currentContext, new int[]{12440, 2, EGL10.EGL_NONE});
            sharedEGLContext.checkError("eglCreateContext");
            if (sharedEGLContext.context == null) {
                throw new RuntimeException("null context");
            }
            // 1x1 pbuffer; 12417/12416: EGL_TEXTURE_TARGET/EGL_TEXTURE_FORMAT, 12380: EGL_NO_TEXTURE
            sharedEGLContext.surface = sharedEGLContext.egl.eglCreatePbufferSurface(sharedEGLContext.display, config,
                    new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, 12417, 12380, 12416, 12380, EGL10.EGL_NONE});
            sharedEGLContext.checkError("eglCreatePbufferSurface");
            if (sharedEGLContext.surface == null) {
                throw new RuntimeException("surface was null");
            }
        }

        // Each prepare() starts a new pair of threads.
        mHandlerWorkerThread = new HandlerThread("KuruVideoFrameExtractorWorkerThread");
        mHandlerWorkerThread.start();
        mWorkerHandler = new WorkerHandler(mHandlerWorkerThread.getLooper());

        mHandlerFrameProcThread = new HandlerThread("KuruVideoFrameExtractorFrameProcThread");
        mHandlerFrameProcThread.start();
        mFrameProcHandler = new FrameProcHandler(mHandlerFrameProcThread.getLooper());
        // The frame-proc thread must create the SurfaceTexture before the worker configures the
        // codec, so preparation starts there and is chained on to the worker.
        Message message = mFrameProcHandler.obtainMessage(FrameProcHandler.MSG_PREPARE);
        message.sendToTarget();
    }

    /**
     * Runs on the worker thread after the SurfaceTexture exists; a failure throws out to the
     * MSG_PREPARE handler, which reports it.
     */
    private void prepareImpl() throws IOException {
        long startMs = getCurrentSystemTime();

        if (mMetadataRetriever != null) {
            mMetadataRetriever.release();
        }

        mMetadataRetriever = new MediaMetadataRetriever();
        mExtractor = new MediaExtractor();

        mSetDataSourceRunnable.applyDataSource();

        // Missing or non-numeric rotation metadata throws NumberFormatException and rotation stays
        // 0.
        String rotationMetadata = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        mVideoRotation = 0;
        try {
            mVideoRotation = Integer.valueOf(rotationMetadata);
        } catch (NumberFormatException e) {
        }

        // Deselect all tracks
        int trackCount = mExtractor.getTrackCount();
        // Only the chosen video track stays selected, so readSampleData returns video samples
        // only.
        for (int i = 0; i < trackCount; i++) {
            mExtractor.unselectTrack(i);
        }

        int inputIndex = selectVideoTrack(mExtractor);
        if (inputIndex < 0) {
            throw (new IOException("No video track found"));
        }

        mExtractor.selectTrack(inputIndex);

        mVideoMediaFormat = mExtractor.getTrackFormat(inputIndex);
        String mimeType = mVideoMediaFormat.getString(MediaFormat.KEY_MIME);
        if (!mimeType.contains("video/")) {
            throw (new IOException("unknown video file type"));
        }

        // The decoder renders into mSurfaceTexture, which fires the frame-available listener.
        mVideoCodec = MediaCodec.createDecoderByType(mimeType);

        Surface s = new Surface(mSurfaceTexture);
        mVideoCodec.configure(mVideoMediaFormat, s, null, 0);
        mVideoCodec.start();
        s.release();

        // Format keys that are missing leave fps, duration, width or height at the 0 prepare()
        // set.
        mPrepared = true;
        mPreparing = false;
        if (mVideoMediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            mVideoFps = mVideoMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        if (mVideoMediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
            mVideoDurationUs = mVideoMediaFormat.getLong(MediaFormat.KEY_DURATION);
        }
        if (mVideoMediaFormat.containsKey(MediaFormat.KEY_WIDTH)) {
            mVideoWidth = mVideoMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        }
        if (mVideoMediaFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
            mVideoHeight = mVideoMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }

        // Swapped so callers see the displayed size: 1920x1080 with rotation 90 gives width 1080,
        // height 1920.
        if (mVideoRotation == 90 || mVideoRotation == 270) {
            int tmp = mVideoWidth;
            mVideoWidth = mVideoHeight;
            mVideoHeight = tmp;
        }

    }

    /**
     * Codec and extractor state errors end this step quietly; the loop stays stopped until another
     * message calls runCodec() again.
     */
    private void runCodec() {
        try {
            runCodecImpl();
        } catch (IllegalStateException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * One step of the decode loop: feeds at most one input sample and handles at most one output
     * buffer, then reposts MSG_ON_FRAME_COPY_COMPLETE to continue. It stops reposting while native
     * code can take no frame, at end of stream without looping, and after quit.
     */
    private void runCodecImpl() {
        WorkerHandler workerHandler = mWorkerHandler;
        if (workerHandler == null) {
            return;
        }

        // Backpressure from native code; MSG_RESUME restarts the loop later.
        if (!ableToWriteFrameTexture()) {
            mWaitingResume = true;
            return;
        }
        // A negative index means no free input buffer within 5 ms; this step then only tries to
        // drain output.
        int index = mVideoCodec.dequeueInputBuffer(CODEC_INPUT_TIMEOUT);
        if (index >= 0) {
            ByteBuffer buffer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                buffer = mVideoCodec.getInputBuffer(index);
            } else {
                buffer = mVideoCodec.getInputBuffers()[index];
            }

            buffer.clear();
            int sampleSize = mExtractor.readSampleData(buffer, 0);
            int flags = mExtractor.getSampleFlags();
            // readSampleData returns a negative size at the end of the file; the size is clamped
            // to 0 and the buffer goes in with the end-of-stream flag.
            if (sampleSize <= 0) {
                // Reached the end of the file.
                flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                sampleSize = Math.max(0, sampleSize);   // negative value may cause exception
            }
            mVideoCodec.queueInputBuffer(index, 0, sampleSize, mExtractor.getSampleTime(), flags);
            // The extractor is advanced only past real samples, never past the end-of-stream
            // buffer.
            if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                mExtractor.advance();
            }

        }

        try {
            mLock.lock();
            // Waits until the listener has copied the frame rendered in an earlier step, so a new
            // frame never replaces one not yet copied; an interrupt retries the step after 30 ms.
            while (mSurfaceTextureUpdateWaiting.get() && !mQuitRequested.get()) {
                try {
                    mFrameCopyCompleteCondition.await();
                } catch (InterruptedException e) {
                    workerHandler.sendEmptyMessageDelayed(WorkerHandler.MSG_ON_FRAME_COPY_COMPLETE, 30);
                    return;
                }
            }

            if (mQuitRequested.get()) {
                return;
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            int outIndex = mVideoCodec.dequeueOutputBuffer(info, CODEC_OUTPUT_TIMEOUT);
            // Any negative result (no buffer in time or a format or buffer change) just schedules
            // another step at once.
            if (outIndex < 0) {
                workerHandler.sendEmptyMessageDelayed(WorkerHandler.MSG_ON_FRAME_COPY_COMPLETE, 0);
                return;
            }

            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                mLargestPtsUs = Math.max(mLargestPtsUs, info.presentationTimeUs);
            }

            // At end of stream native code gets the largest pts seen; with looping the extractor
            // returns to the start and the codec is flushed, otherwise no step is reposted and
            // decoding halts until start or seek.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                nativeSetDetectedEosPts(mNativeHandle, mLargestPtsUs);

                if (isLooping()) {
                    mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    mVideoCodec.flush();
                    workerHandler.sendEmptyMessageDelayed(WorkerHandler.MSG_ON_FRAME_COPY_COMPLETE, 0);
                }
                return;
            }

            if (mWaitingFirstFrame) {
                // discard frames until proper position is reached
                if (info.presentationTimeUs < mRequestedSeekPtsUs - SEEK_PTS_US_TOLERANCE) {
                    mVideoCodec.releaseOutputBuffer(outIndex, false);
                } else {
                    mWaitingFirstFrame = false;
                    // Rendering sends the buffer to the SurfaceTexture, which fires the
                    // frame-available listener; the pts is kept for devices below API 23.
                    mVideoCodec.releaseOutputBuffer(outIndex, true);
                    mSurfaceTextureLastPts = info.presentationTimeUs;
                    if (mWaitingSeekComplete) {
                        mWaitingSeekComplete = false;
                        // Reports the pts of the frame actually shown, which can be up to the
                        // tolerance before the target or any amount after it.
                        triggerNotifySeekComplete(true, info.presentationTimeUs);
                    }
                    // Makes the next step wait until this frame has been copied.
                    mSurfaceTextureUpdateWaiting.set(true);
                }
                workerHandler.sendEmptyMessageDelayed(WorkerHandler.MSG_ON_FRAME_COPY_COMPLETE, 0);
                return;
            }

            // now we got frames that can be shown(updated SurfaceTexture) on screen
            mVideoCodec.releaseOutputBuffer(outIndex, true);
            mSurfaceTextureLastPts = info.presentationTimeUs;
            mSurfaceTextureUpdateWaiting.set(true);
            workerHandler.sendEmptyMessageDelayed(WorkerHandler.MSG_ON_FRAME_COPY_COMPLETE, 0);
            return;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * These getters return values set on the worker thread by prepareImpl(); before the prepare
     * callback they are 0.
     */
    @Keep
    public long getDurationUs() {
        return mVideoDurationUs;
    }

    @Keep
    public int getWidth() {
        return mVideoWidth;
    }

    @Keep
    public int getHeight() {
        return mVideoHeight;
    }

    @Keep
    public int getFps() {
        return mVideoFps;
    }

    @Keep
    public int getRotation() {
        return mVideoRotation;
    }

    @Keep
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Keep
    public boolean isLooping() {
        return mLooping;
    }

    @Keep
    public boolean isPrepared() {
        return mPrepared;
    }

    @Keep
    public boolean isPreparing() {
        return mPreparing;
    }

    /**
     * Ignored until prepared; it does not move the extractor, but clears the seek target to 0 so
     * the next decoded frame is shown and reported as seek completion.
     */
    @Keep
    public void start() {
        if (!mPrepared) {
            return;
        }

        mWorkerHandler.sendEmptyMessage(WorkerHandler.MSG_START);
    }

    /**
     * Only restarts the loop if it paused because native code could take no frame.
     */
    @Keep
    public void resume() {
        if (!mPrepared) {
            return;
        }

        mWorkerHandler.sendEmptyMessage(WorkerHandler.MSG_RESUME);
    }

    /**
     * Asynchronous; completion comes through nativeTriggerNotifySeekComplete with the pts of the
     * first frame shown.
     */
    @Keep
    public void seekToPts(long ptsUs) {
        if (!mPrepared) {
            return;
        }

        mWorkerHandler.obtainMessage(WorkerHandler.MSG_SEEK, Long.valueOf(ptsUs)).sendToTarget();
    }

    /**
     * stop() can throw when the codec never started; release() still runs.
     */
    private void releaseCodecAndExtractorImpl() {
        if (mVideoCodec != null) {
            try {
                mVideoCodec.stop();
            } catch (IllegalStateException e) {
            }

            mVideoCodec.release();
            mVideoCodec = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }

    /**
     * Must run on the frame-proc thread with the shared context current, as it deletes GL objects,
     * including a texture passed in through setTextureForSurfaceTexture().
     */
    private void releaseGL() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        if (mTexName != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTexName}, 0);
            mTexName = 0;
        }

        if (mCopyTextureFrameRect != null) {
            if (mCopyTextureFrameRect.program != null) {
                GlProgram program = mCopyTextureFrameRect.program;

                GLES20.glDeleteProgram(program.handle);
                program.handle = -1;
                mCopyTextureFrameRect.program = null;
            }
            mCopyTextureFrameRect = null;
        }

        if (mCopyTextureFrameBuffer != null) {
            if (mCopyTextureFrameBuffer.framebuffer != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{mCopyTextureFrameBuffer.framebuffer}, 0);
                mCopyTextureFrameBuffer.framebuffer = 0;
            }
            mCopyTextureFrameBuffer = null;
        }
    }

    /**
     * Blocks until both internal threads have freed their resources and quit.
     */
    @Keep
    public void quit() {
        releaseInternalThread();
    }

    /**
     * Puts MSG_QUIT at the front of both queues, then sets the quit flag and signals under the
     * lock so a worker waiting on a frame copy wakes. It then waits for the frame-proc thread to
     * free its GL objects before waiting for the worker to free the codec.
     */
    private void releaseInternalThread() {
        if (mHandlerFrameProcThread != null) {
            Message message = mFrameProcHandler.obtainMessage(FrameProcHandler.MSG_QUIT);
            mFrameProcHandler.sendMessageAtFrontOfQueue(message);
        }

        if (mHandlerWorkerThread != null) {
            Message message = mWorkerHandler.obtainMessage(WorkerHandler.MSG_QUIT);
            mWorkerHandler.sendMessageAtFrontOfQueue(message);
        }

        try {
            mLock.lock();
            mQuitRequested.set(true);
            mFrameCopyCompleteCondition.signalAll();
        } finally {
            mLock.unlock();
        }

        if (mFrameProcHandler != null) {
            FrameProcHandler frameProcHandler = mFrameProcHandler;
            // wait until the frame proc thread has released its GL resources
            try {
                // The finished flag is checked under the handler's monitor, so a notify sent
                // before this wait began is not missed.
                synchronized (frameProcHandler) {
                    while (!frameProcHandler.finished.get()) {
                        frameProcHandler.wait();
                    }
                }
            } catch (InterruptedException e) {
            }
        }
        mHandlerFrameProcThread = null;
        mFrameProcHandler = null;

        if (mWorkerHandler != null) {
            mWorkerHandler.awaitFinish();
        }
        mHandlerWorkerThread = null;
        mWorkerHandler = null;
    }

    private boolean ableToWriteFrameTexture() {
        return nativeAbleToWriteFrameTexture(mNativeHandle);
    }

    /**
     * Wraps the native handle of a free texture that the next frame is copied into.
     */
    private GameplayTexture dequeFreeFrameTexture() {
        return new GameplayTexture(nativeDequeFreeFrameTexture(mNativeHandle));
    }

    private void writeFrameTexture(GameplayTexture texture, long ptsUs) {
        nativeWriteFrameTexture(mNativeHandle, texture.nativeHandle, ptsUs);
    }

    @Keep
    public void setNativeHandle(long nativeHandle) {
        this.mNativeHandle = nativeHandle;
    }

    /**
     * Holds a native texture handle; its GL texture name comes from native code.
     */
    @Keep
    public static class GameplayTexture {
        @Keep
        public long nativeHandle = 0;

        @Keep
        public GameplayTexture() {
            super();
        }

        @Keep
        public GameplayTexture(long nativeHandleArg) {
            super();
            nativeHandle = nativeHandleArg;
        }

        @Keep
        public int getTextureName() {
            return nativeGetTextureName(nativeHandle);
        }

        private native static int nativeGetTextureName(long nativeHandle);
    }

    /**
     * Handles the GL side on the frame-proc thread: context setup with SurfaceTexture creation,
     * and GL teardown on quit.
     */
    final class FrameProcHandler extends Handler {
        private static final int MSG_PREPARE = 0;
        private static final int MSG_QUIT = 20;

        AtomicBoolean finished = new AtomicBoolean(false);

        public FrameProcHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // After quit only MSG_QUIT is handled; prepare messages still queued are dropped.
            if ((KuruVideoFrameExtractorAndroid.this.mQuitRequested.get()) && msg.what != FrameProcHandler.MSG_QUIT) {
                return;
            }
            switch (msg.what) {
                case MSG_PREPARE:
                    EglContextHolder sharedEGLContext = KuruVideoFrameExtractorAndroid.this.mSharedEGLContext;
                    if (sharedEGLContext.egl == null) {
                        throw (new RuntimeException("not configured for makeCurrent"));
                    }
                    sharedEGLContext.checkError("before makeCurrent");
                    // The context stays current for the life of this thread, so the listener and
                    // releaseGL() can issue GL calls here.
                    if (!sharedEGLContext.egl.eglMakeCurrent(sharedEGLContext.display, sharedEGLContext.surface, sharedEGLContext.surface, sharedEGLContext.context)) {
                        throw new RuntimeException("eglMakeCurrent failed");
                    }

                    KuruVideoFrameExtractorAndroid.this.initTexture();

                    KuruVideoFrameExtractorAndroid.this.mSurfaceTexture.setOnFrameAvailableListener(KuruVideoFrameExtractorAndroid.this.mOnFrameAvailableListener);
                    // Chained only after the SurfaceTexture exists, since prepareImpl() wraps it
                    // in the codec's output Surface.
                    KuruVideoFrameExtractorAndroid.this.mWorkerHandler.sendEmptyMessage(WorkerHandler.MSG_PREPARE);
                    break;

                case MSG_QUIT: {
                    // GL objects are deleted while the context is still current, before it is
                    // unbound and destroyed.
                    KuruVideoFrameExtractorAndroid.this.releaseGL();
                    EglContextHolder eglHolder = KuruVideoFrameExtractorAndroid.this.mSharedEGLContext;
                    if (eglHolder.egl != null) {
                        if (eglHolder.egl.eglGetCurrentContext().equals(eglHolder.context)) {
                            EGL10 egl = eglHolder.egl;
                            EGLDisplay display = eglHolder.display;
                            EGLSurface noSurface = EGL10.EGL_NO_SURFACE;
                            egl.eglMakeCurrent(display, noSurface, noSurface, EGL10.EGL_NO_CONTEXT);
                        }
                        eglHolder.egl.eglDestroySurface(eglHolder.display, eglHolder.surface);
                        eglHolder.egl.eglDestroyContext(eglHolder.display, eglHolder.context);
                    }
                    eglHolder.display = null;
                    eglHolder.context = null;
                    eglHolder.surface = null;
                    eglHolder.egl = null;
                    // Wakes releaseInternalThread(), which waits on this handler's monitor.
                    synchronized (this) {
                        finished.set(true);
                        this.notify();
                    }
                    Looper.myLooper().quit();

                    break;
                }

                default:
                    throw (new IllegalArgumentException("Unknown message"));
            }
        }
    }

    /**
     * Handles the codec side on the worker thread: prepare, start, resume, seek, the self-posted
     * decode steps, and quit.
     */
    final class WorkerHandler extends Handler {
        private static final int MSG_PREPARE = 0;
        private static final int MSG_START = 9;
        private static final int MSG_RESUME = 10;
        private static final int MSG_ON_FRAME_COPY_COMPLETE = 11;
        private static final int MSG_SEEK = 12;
        private static final int MSG_QUIT = 20;

        private AtomicBoolean finished = new AtomicBoolean(false);

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Blocks until MSG_QUIT has been handled; an interrupt ends the wait early.
         */
        public final void awaitFinish() {
            long start = SystemClock.uptimeMillis();

            try {
                synchronized (this) {
                    while (!finished.get()) {
                        this.wait();
                    }
                }
            } catch (InterruptedException e) {
            }

            long end = SystemClock.uptimeMillis();
        }

        @Override
        public final void handleMessage(Message msg) {
            if ((KuruVideoFrameExtractorAndroid.this.mQuitRequested.get()) && msg.what != WorkerHandler.MSG_QUIT) {
                return;
            }
            switch (msg.what) {
                // Any earlier codec and extractor are released first; native code is notified on
                // success and on failure, and a failure leaves mPrepared false.
                case WorkerHandler.MSG_PREPARE:
                    try {
                        releaseCodecAndExtractorImpl();
                        prepareImpl();
                        triggerNotifyPrepareComplete();
                    } catch (IOException e) {
                        KuruVideoFrameExtractorAndroid.this.mPreparing = false;
                        triggerNotifyPrepareComplete();
                    } catch (IllegalStateException e) {
                        KuruVideoFrameExtractorAndroid.this.mPreparing = false;
                        triggerNotifyPrepareComplete();
                    } catch (IllegalArgumentException e) {
                        KuruVideoFrameExtractorAndroid.this.mPreparing = false;
                        triggerNotifyPrepareComplete();
                    }

                    break;

                // Resets the seek and end-of-stream state so the first decoded frame is shown and
                // reported as seek completion.
                case MSG_START:
                    KuruVideoFrameExtractorAndroid.this.mRequestedSeekPtsUs = 0;
                    KuruVideoFrameExtractorAndroid.this.mWaitingFirstFrame = true;
                    KuruVideoFrameExtractorAndroid.this.mWaitingResume = false;
                    KuruVideoFrameExtractorAndroid.this.mPendingSeekPtsUs = 0;
                    KuruVideoFrameExtractorAndroid.this.mLargestPtsUs = 0;
                    nativeSetDetectedEosPts(KuruVideoFrameExtractorAndroid.this.mNativeHandle, 0);
                    KuruVideoFrameExtractorAndroid.this.mWaitingSeekComplete = true;
                    KuruVideoFrameExtractorAndroid.this.runCodec();
                    // falls through: continue if runCodec() stopped waiting for resume

                case MSG_RESUME:
                    // Removes pending loop messages before posting one, so only one decode loop
                    // runs.
                    if (KuruVideoFrameExtractorAndroid.this.mWaitingResume) {
                        KuruVideoFrameExtractorAndroid.this.mWaitingResume = false;
                        removeMessages(WorkerHandler.MSG_ON_FRAME_COPY_COMPLETE);
                        sendEmptyMessageDelayed(WorkerHandler.MSG_ON_FRAME_COPY_COMPLETE, 0);
                    }
                    break;

                case MSG_ON_FRAME_COPY_COMPLETE:
                    KuruVideoFrameExtractorAndroid.this.runCodec();
                    break;

                case MSG_SEEK:
                    long pts = (long) msg.obj;

                    // keep decoding without seeking when the target is just ahead of the last frame
                    if (pts <= 0 || pts <= mSurfaceTextureLastPts || pts >= mSurfaceTextureLastPts + SEEK_PTS_US_COLLAPSE_DISTANCE) {
                        // With the last frame at 1,000,000 us, a target of 1,200,000 decodes on
                        // and drops frames below 1,100,000, while 900,000, 1,600,000 or 0 seek to
                        // the previous sync frame and flush the codec.
                        KuruVideoFrameExtractorAndroid.this.mExtractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        KuruVideoFrameExtractorAndroid.this.mVideoCodec.flush();
                    }

                    mRequestedSeekPtsUs = pts;
                    mWaitingFirstFrame = true;
                    mWaitingResume = false;
                    mPendingSeekPtsUs = pts;
                    mWaitingSeekComplete = true;
                    runCodec();
                    break;

                case MSG_QUIT:
                    // Releases the codec, extractor and retriever on this thread, then wakes
                    // awaitFinish() and ends the looper.
                    KuruVideoFrameExtractorAndroid.this.releaseCodecAndExtractorImpl();
                    if (KuruVideoFrameExtractorAndroid.this.mMetadataRetriever != null) {
                        try {
                            KuruVideoFrameExtractorAndroid.this.mMetadataRetriever.release();
                        } catch (IOException e) {
                            // the retriever is dropped anyway
                        }
                        KuruVideoFrameExtractorAndroid.this.mMetadataRetriever = null;
                    }
                    synchronized (this) {
                        finished.set(true);
                        this.notify();
                    }
                    Looper.myLooper().quit();

                    break;

                default:
                    throw (new IllegalArgumentException("Unknown message"));
            }
        }
    }

    private static native void nativeInitJni();

    private static native void nativeDetachJniThread();

    /**
     * Backpressure query checked before each decode step.
     */
    private static native boolean nativeAbleToWriteFrameTexture(long nativeHandle);

    private static native long nativeDequeFreeFrameTexture(long nativeHandle);

    private static native void nativeWriteFrameTexture(long nativeHandle, long nativeTextureHandle, long ptsUs);

    private native static void nativeTriggerNotifyPrepareComplete(long handle, boolean succeed, int width, int height, long durationUs);

    private native static void nativeTriggerNotifySeekComplete(long handle, boolean succeed, long ptsUs);

    /**
     * Set to 0 in prepare() and on start, and to the largest decoded pts when end of stream is
     * reached.
     */
    private native static void nativeSetDetectedEosPts(long nativeHandle, long ptsUs);

}
