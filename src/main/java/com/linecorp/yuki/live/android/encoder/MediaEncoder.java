/*
 * Encodes camera video or audio into AVC or AAC packets with Android MediaCodec and hands each
 * encoded packet to a Listener. Callers first supply a MediaInfo through initialize,
 * initializeWithSize or setMediaInfo, then call start, which creates and configures the codec.
 * Video frames arrive as GL textures in encode. Each texture is copied into an offscreen
 * framebuffer whose context shares the camera's EGL context. processFrame then either draws that
 * copy onto the codec's input surface, or reads the pixels back, converts them to YUV on a polling
 * thread and queues them as byte buffers. Audio and raw video bytes go straight to queueFrame.
 * Every path ends in consumeQueue2, which drains the output, rebases timestamps and calls the
 * listener. stop tears everything down, and glLock keeps that teardown from overlapping a render.
 */
package com.linecorp.yuki.live.android.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.Keep;

import com.linecorp.opengl.EglRenderer;
import com.linecorp.opengl.FrameBuffer;
import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.TextureFactory;
import com.linecorp.opengl.framebuffer.FrameBufferSwapper;
import com.linecorp.opengl.jni.EGLRendererJNI;
import com.linecorp.yuki.camera.effect.android.encoder.clock.PresentationClock;
import com.linecorp.yuki.effect.android.YukiLog2;
import com.linecorp.yuki.content.android.util.DeviceInfo;
import com.linecorp.yuki.effect.android.util.JsonHelper;
import com.linecorp.yuki.live.android.YukiLiveNativeService;
import com.linecorp.yuki.live.android.audio.AudioBuffer;
import com.linecorp.yuki.live.android.model.MediaInfo;
import com.linecorp.yuki.live.android.opengl.GlUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaEncoder {
    /**
     * Chosen once in the constructor from isVideo, so log lines from the audio and video instances
     * can be told apart.
     */
    final String tag;

    protected Object syncLock = new Object();
    public boolean started = false;

    Thread pollingThread;

    /**
     * output info
     */
    private Listener listener;
    private MediaFormat outputFormat;
    protected MediaInfo mediaInfo;
    /**
     * Added to every output presentation time after rebasing in consumeQueue2; stop resets it to
     * zero.
     */
    long timeBase;

    /**
     * input info
     */
    private MediaCodecInfo codecInfo;
    /**
     * Null until createCodec succeeds and set back to null by stop, so each start after a stop
     * builds a fresh codec instance.
     */
    private MediaCodec codec;
    /**
     * Profile and level picked from the encoder's capabilities in createCodec; start replaces null
     * with baseline level 3 before configuring.
     */
    private Pair<Integer, Integer> profileLevel;

    /**
     * gl info
     */
    private EglRenderer encodeRenderCore;
    private FrameBuffer encodingFrameBuffer;
    private FrameBufferSwapper frameBufferSwapper;
    private CameraSource cameraSource;
    /**
     * Holds the offscreen EGL surface, FBO, texture and shader program that encode copies each
     * source texture into; rebuilt whenever the source size changes.
     */
    private GlResources backupRenderer;

    // For YUV read pixel
    ByteBuffer pixelBytes;
    private IntBuffer pixelBuffer;
    /**
     * Stays 0 until createCodec picks a YUV420 format; convertToYuv throws for any value other
     * than planar or semi-planar.
     */
    int colorFormat = 0;
    int frameWidth, frameHeight;
    /**
     * Handed from the GL thread in processFrame to the polling thread; stop clears it after the
     * thread has been joined.
     */
    ConcurrentLinkedQueue<IntBuffer> pixelQueue;

    /**
     * readPixel polling thread
     */
    Object pollLock = new Object();

    /**
     * Presentation time of the first packet drained after start, subtracted from later packets so
     * the output starts near zero; 0 means not captured yet.
     */
    long startRecordTimeUs;
    /**
     * Last timestamp handed to the listener; consumeQueue2 never lets an output timestamp go below
     * it, so output times never decrease.
     */
    private long lastOutputTimeUs = 0;

    // bitrate for initialize MediaCodec
    private int bitrate;

    protected EncodeStats stats;
    private String encoderName;

    /**
     * Serialises GL work between encode, processFrame and stop, so GL resources are never released
     * while a frame is being drawn.
     */
    private Object glLock;

    protected Surface inputSurface;

    /**
     * One reusable byte array per output buffer index, so draining does not allocate a new array
     * for every packet.
     */
    private byte[][] bufferCache;

    boolean isCollabo = false;

    /**
     * Read from DeviceInfo each time the codec is configured; it picks between the surface path
     * and the read-pixels path in processFrame.
     */
    private boolean useInputSurface = false;

    /**
     * Source size set by initializeWithSize; it is the codec's output size only when the input
     * surface is not used.
     */
    private int srcWidth = 0, srcHeight = 0;

    // limiter for encoding fps
    public FpsController fpsLimiter = null;

    /**
     * Number of frames between forced sync frames; 0 turns the forced requests off.
     */
    private int iFrameRequestCount = 0;

    /**
     * Frames drawn since the last sync-frame request; compared against iFrameRequestCount in
     * processFrame.
     */
    private int frameCounter = 0;

    private final boolean isVideo;

    /**
     * Only allocates helpers; no codec or GL object exists until start and the first encode.
     */
    public MediaEncoder(CameraSource cameraSource, String coder, boolean isVideo, boolean isCollabo) {
        this.cameraSource = cameraSource;
        this.isVideo = isVideo;
        this.isCollabo = isCollabo;
        this.pixelQueue = new ConcurrentLinkedQueue<>();
        this.glLock = new Object();
        this.tag = isVideo ? "MediaEncoder_VIDEO" : "MediaEncoder_AUDIO";
        YukiLog2.debug(this.tag, "MediaEncoder ctor video == " + isVideo);
        encodeRenderCore = new EglRenderer();
        backupRenderer = new GlResources();
        encoderName = coder;
        stats = new EncodeStats(coder);
        startRecordTimeUs = 0;
    }

    /**
     * Texture the encoding renderer was last built for; a different texture id makes processFrame
     * rebuild the input-surface renderer.
     */
    private GlTexture lastFrame;

    /**
     * Parses the JSON into a MediaInfo; one of the initialize methods must run before start,
     * because createCodec and start read mediaInfo.
     */
    @Keep
    public void initialize(String mediaInfo) {
        YukiLog2.debug(tag, "initialize:"+mediaInfo);
        MediaInfo newMediaInfo = JsonHelper.fromJson(mediaInfo, MediaInfo.class);
        applyMediaInfo(newMediaInfo);
    }

    /**
     * Same as initialize, and also records the source size that mConfigureCodec uses as output
     * size on the read-pixels path.
     */
    public final void initializeWithSize(MediaInfo mediaInfo, int width, int height) {
        srcWidth = width;
        srcHeight = height;
        YukiLog2.debug(tag, "initialize srcFrameBufferWidth:" + width + "  height:" + height);
        applyMediaInfo(mediaInfo);
    }

    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * In microseconds, so dequeueInputBuffer waits at most 10 ms for a free input buffer before
     * the frame is skipped.
     */
    private static final int TIMEOUT_USEC = 10000;

    private String lastError;

    /**
     * Started in start and stopped in stop; its elapsed nanoseconds divided by 1000 give the
     * microsecond timestamps for frames queued as bytes.
     */
    private PresentationClock presentationClock = new PresentationClock();

    /**
     * Does nothing if a codec already exists. Otherwise it finds the first encoder that supports
     * AVC or AAC, reads its capabilities, and creates the codec by MIME type. Failures are
     * recorded in lastError and return false, which start reports through onErrorCreateCodec.
     */
    private boolean createCodec() {
        if (codec != null) {
            return true;
        }

        if (isVideo) {
            int styt = 0;
            int count = MediaCodecList.getCodecCount();

            codecInfo = null;

            // Scans codecs in list order and stops at the first encoder that lists AVC; styt set
            // to 2 is what ends the outer loop.
            for (int i = 0; i < count; i++) {
                MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);

                if (!mci.isEncoder())
                    continue;

                String[] types = mci.getSupportedTypes();

                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        codecInfo = mci;
                        styt = 2;
                        YukiLog2.debug(tag, String.format("mediaCodec %s types: %s", codecInfo.getName(), types[j]));
                        break;
                    }
                }

                if (styt == 2) {
                    break;
                }
            }

            if (codecInfo == null) {
                YukiLog2.error(tag, "findVideoEncoder null");
                lastError = "find fail codec info";
                return false;
            }

            try {
                int choiceFormat = 0;
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                // Keeps YUV420 planar or YUV420 semi-planar, the two that convertToYuv takes, so
                // semi-planar wins whenever it is offered; if neither is offered choiceFormat
                // stays 0.
                for (int i = 0; i < capabilities.colorFormats.length; i++) {
                    int format = capabilities.colorFormats[i];
                    if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                        if (format > choiceFormat) {
                            choiceFormat = format;
                        }
                    }
                }
                YukiLog2.debug(tag, String.format("mediaCodec %s choose color format 0x%x(%d)", codecInfo.getName(), choiceFormat, choiceFormat));

                colorFormat = choiceFormat;
                Pair<Integer, Integer> p = null;

                MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                int profile = -1;
                int level = -1;
                // Walks the levels of the wanted profile in list order. The first match is always
                // taken, and later ones replace it until a level above the limit appears. Example
                // for main or baseline: levels 3, 3.1, 4 give 3.1, because 4 exceeds AVCLevel31
                // and breaks.
                for (int i = 0; i < cap.profileLevels.length; i++) {
                    MediaCodecInfo.CodecProfileLevel cpl = cap.profileLevels[i];
                    if (mediaInfo.isUsedMainProfile()) {
                        if (cpl.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
                            continue;
                        }
                        YukiLog2.debug(tag, String.format("mMediaCodec: %s AVCProfileBaseline level: %d", codecInfo.getName(), cpl.level));
                        if (profile >= 0 && cpl.level > MediaCodecInfo.CodecProfileLevel.AVCLevel31) {
                            break;
                        }
                        level = cpl.level;
                        profile = cpl.profile;
                    } else if (mediaInfo.isUsedBaselineProfile()) {
                        // choose baseline profile
                        if (cpl.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
                            continue;
                        }

                        YukiLog2.debug(tag, String.format("mMediaCodec %s AVCProfileBaseline level %d", codecInfo.getName(), cpl.level));

                        if (profile >= 0 && cpl.level > MediaCodecInfo.CodecProfileLevel.AVCLevel31) {
                            break;
                        }
                        level = cpl.level;
                        profile = cpl.profile;
                    } else {
                        // choose high profile
                        if (cpl.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                            continue;
                        }
                        YukiLog2.debug(tag, String.format("mMediaCodec %s AVCProfileHigh level %d", codecInfo.getName(), cpl.level));
                        // Because && binds tighter than ||, any entry at level 5 or above breaks
                        // even before a profile is chosen. So levels 4, 4.1 give 4.1, while a list
                        // whose first High entry is level 5 leaves profile at -1.
                        if (profile >= 0 && cpl.level > MediaCodecInfo.CodecProfileLevel.AVCLevel4 || cpl.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel5) {
                            break;
                        }
                        level = cpl.level;
                        profile = cpl.profile;
                    }
                }

                // profile stays -1 when the encoder lists no entry for the wanted profile; then
                // profileLevel is null and start falls back to baseline.
                if (profile >= 0) {
                    YukiLog2.debug(tag, String.format("mMediaCodec %s choose profile 0x%x level 0x%x",
                            codecInfo.getName(), profile, level));
                    p = new Pair<>(profile, level);
                }

                profileLevel = p;

                // The instance comes from createEncoderByType, while codecInfo is used here only
                // to choose the color format and profile.
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

                return true;

            } catch (IOException e) {
                YukiLog2.error(tag, "create mediaCodec failed\n" + Log.getStackTraceString(e));
                lastError = e.toString();
            } catch (IllegalArgumentException e) {
                YukiLog2.error(tag, "IllegalArgument: create mediaCodec failed: " + Log.getStackTraceString(e));
                lastError = e.toString();
                e.printStackTrace();
            } catch (Exception e) {
                YukiLog2.error(tag, "Exception: create mediacCodec failed: " + Log.getStackTraceString(e));
                lastError = e.toString();
                e.printStackTrace();
            }

            return false;
        } else {
            // Audio needs only an AAC encoder to exist; no color format or profile is chosen for
            // it.
            codecInfo = findAudioEncoder();

            if (codecInfo == null) {
                YukiLog2.error(tag, "findAudioEncoder null");
                lastError = "find fail codec info";
                return false;
            }

            try {
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            } catch (IOException e) {
                YukiLog2.error(tag, "create mediaCodec failed\n" + Log.getStackTraceString(e));
                lastError = e.toString();
                return false;
            }
        }

        return true;
    }

    /**
     * Creates the codec if needed, configures it from mediaInfo, then starts the codec and the
     * presentation clock. A second call on a started encoder runs stop first, and keeps the
     * listener that stop clears.
     */
    @Keep
    public void start() {
        YukiLog2.debug(tag, "start(+)");

        if (started) {

            YukiLog2.debug(tag, "start(-) Since the MediaCodec was already started, stop and start it again.");
            Listener savedListener = listener;
            stop();
            listener = savedListener;
        }

        // Reset so that timestamps from a previous run cannot hold new output timestamps back
        // through the monotonic clamp.
        lastOutputTimeUs = 0;

        if (!createCodec()) {
            if (listener != null) {
                listener.onErrorCreateCodec(isVideo, lastError);
            }

            YukiLog2.debug(tag, "start(-) mediaCodec create fail");
            return;
        }

        if (!isVideo) {

            // Writes the bitrate captured by applyMediaInfo back into mediaInfo, which replaces
            // any value that changeBitrate stored there before a restart.
            mediaInfo.setAudioBitrate(bitrate);

            MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, (int) mediaInfo.getAudioSampleRate(), mediaInfo.getAudioChannel());
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo.getAudioBitrate());
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } else {

            mediaInfo.setVideoBitrate(bitrate);

            Pair<Integer, Integer> baseline = Pair.create(MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline, MediaCodecInfo.CodecProfileLevel.AVCLevel3);

            if (profileLevel == null) {
                profileLevel = baseline;
            }

            // Tries the chosen profile, then baseline level 3, then null. mConfigureCodec also
            // maps null to baseline level 3, and the first configure that returns true ends the
            // loop.
            Iterable<Pair<Integer, Integer>> plist = Arrays.asList(profileLevel, baseline, null);

            for (Pair<Integer, Integer> pair : plist) {
                if (true == mConfigureCodec(pair)) {
                    break;
                }
            }
        }

        // started is set only after codec.start, so queueFrame and consumeQueue2 refuse work until
        // the codec is running.
        codec.start();

        started = true;

        presentationClock.start();
        YukiLog2.debug(tag, "start(-)");
    }

    /**
     * Returns at once if not started. Otherwise it stops the polling thread, releases GL resources
     * under glLock, releases the input surface, then stops and releases the codec. Clearing
     * started first lets the polling loop exit once interrupt wakes it from wait.
     */
    @Keep
    public void stop() {
        YukiLog2.debug(tag, "stop(+)");

        if (!started) {
            return;
        }

        started = false;
        startRecordTimeUs = 0;
        this.timeBase = 0;
        YukiLog2.debug(tag, "releaseGL()");
        lastFrame = null;

        // stop read pixel polling worker
        if (pollingThread != null) {
            // Interrupting wakes the worker from pollLock.wait; the worker catches the exception,
            // sees started is false and returns, so join completes.
            pollingThread.interrupt();
            try {
                pollingThread.join();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                pollingThread.interrupt();
            }
            pollingThread = null;
            YukiLog2.debug(tag, "stopReadPixelPollingWorker() read pixel polling worker = null");
        }

        pixelQueue.clear();
        // Taken so that an encode or processFrame drawing on another thread finishes before the
        // renderers and framebuffers are released.
        synchronized (glLock) {
            stats.markFlush("releaseGL");
            if (isVideo) {
                backupRenderer.release();
            }

            if(encodeRenderCore != null && encodeRenderCore.initialized) {
                YukiLog2.debug(tag, "Releasing encode render core.");
                encodeRenderCore.release();
            }

            if(frameBufferSwapper != null) {
                YukiLog2.debug(tag, "Releasing frame buffer swapper.");
                frameBufferSwapper.release();
                frameBufferSwapper = null;
            }

            if(encodingFrameBuffer != null) {
                YukiLog2.debug(tag, "Releasing frame buffer");
                encodingFrameBuffer.releaseFramebuffer();
                encodingFrameBuffer = null;
            }
        }

        // Released after the GL objects that draw into it; the next configure creates a new
        // surface.
        if (inputSurface != null) {
            YukiLog2.debug(tag, "[GLObjects] ME input surface is released.");
            inputSurface.release();
            inputSurface = null;
        }

        YukiLog2.debug(tag, "releaseGL ends.");

        presentationClock.stop();

        // IllegalStateException from stop or release is only printed, and codec is still set to
        // null so the next start creates a new one.
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            try {
                codec.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            codec = null;
        }

        // Dropping the listener here means packets drained after a later start reach nobody until
        // setListener is called again.
        listener = null;

        YukiLog2.debug(tag, "stop(-)");
    }

    /**
     * Only takes effect if fpsLimiter was assigned. Here desiredFps holds the target fps and
     * avgInterval the average gap in milliseconds, e.g. fps 15 gives 1000 / 15 = 66 ms. A zero
     * fps throws ArithmeticException on the division.
     */
    public final void setDesiredFps(int fps) {
        if (fpsLimiter != null) {
            FpsController limiter = fpsLimiter;
            limiter.enabled = true;
            limiter.desiredFps = fps;
            limiter.avgInterval = 1000 / limiter.desiredFps;
            YukiLog2.debug(limiter.tag, "[DEncodingFps] desired fps set: " + limiter.desiredFps + ", avg interval: " + limiter.avgInterval);

            // Starts the one-second counting window at the current wall-clock time in
            // milliseconds.
            limiter.windowStart = System.currentTimeMillis();

            limiter.windowCount = 0;

            if (limiter.intervals == null) {
                limiter.intervals = new long[100];
            }
            limiter.sampleCount = 0;
        }
    }

    /**
     * Copies the texture into the backup renderer's framebuffer and passes that copy to
     * processFrame. Returns false for a null texture, a frame dropped by the fps limiter, or a
     * failure to set up the backup renderer.
     */
    @Keep
    public boolean encode(GlTexture srcTexture) {
        stats.videoInputCount++;

        if (srcTexture == null) {
            return false;
        }

        boolean shouldDrop = false;

        // check desired fps if hit
        if (fpsLimiter != null && fpsLimiter.enabled && fpsLimiter.stats != null) {
            long currTime = System.currentTimeMillis();

            final int frameIndex = fpsLimiter.stats.fps;
            // The limiter acts only when the measured fps exceeds the target by at least 2; e.g.
            // with target 15 it starts at a measured 17.
            if (frameIndex >= fpsLimiter.desiredFps && frameIndex - fpsLimiter.desiredFps >= 2) {
                // frames allowed so far in the current one-second window
                int allowFrameCount = (int)(currTime - fpsLimiter.windowStart) / (int)fpsLimiter.avgInterval;

                // Example with target 15 and a 66 ms gap: 200 ms into the window 3 frames are
                // allowed, so a fourth frame already counted in the window causes a drop.
                if (fpsLimiter.windowCount > allowFrameCount) {
                    shouldDrop = true;
                } else {
                    // check if already enough frame sent
                    shouldDrop = fpsLimiter.windowCount >= fpsLimiter.desiredFps;

                    if (!shouldDrop) {
                        fpsLimiter.windowCount++;
                    }

                    // The window is reset only on this branch, after one second has passed since
                    // windowStart, giving the next second a fresh count of zero.
                    if ((currTime - fpsLimiter.windowStart) >= 1000) {
                        fpsLimiter.windowCount = 0;
                        fpsLimiter.windowStart = currTime;
                    }
                }
            }

        }

        // A dropped frame is counted in videoSentCount and skips all GL work.
        if (shouldDrop) {
            stats.videoSentCount++;
            return false;
        }

        synchronized (glLock) {
            stats.markFlush("encode");

            try {
                GlResources backupRenderer = this.backupRenderer;
                if(srcTexture == null) {
                    throw new Exception("srcTexture is not inited.");
                }

                // The backup renderer is reused only when all its GL objects exist and its size
                // still matches the incoming texture; anything else rebuilds it from scratch.
                boolean needReinit = true;
                if(backupRenderer.glSurface != null && backupRenderer.texture != null && backupRenderer.programId > 0) {
                    if(srcTexture.width == backupRenderer.viewWidth && srcTexture.height == backupRenderer.viewHeight)
                        needReinit = false;
                }
                if(needReinit) {
                    this.backupRenderer.release();
                    backupRenderer = this.backupRenderer;
                    // The camera's EGL renderer is needed so that the new pbuffer context shares
                    // its textures; without it the source texture could not be sampled.
                    EglRenderer originRenderer = cameraSource.cameraService.getEglRenderer();
                    if (srcTexture == null || originRenderer == null) {
                        throw new Throwable("Init failed. src texture is null");
                    }

                    int width = srcTexture.width;
                    int height = srcTexture.height;
                    YukiLog2.debug(GlResources.TAG, String.format("[BackupRenderer] Init. width: %d, height: %d", width, height));

                    // Off screen pixel buffer surface sharing the origin context
                    backupRenderer.glSurface = new EglRenderer();
                    EglRenderer glSurface = backupRenderer.glSurface;
                    glSurface.reset();
                    glSurface.glVersion = originRenderer.glVersion;
                    glSurface.glEsVersionBit = originRenderer.glEsVersionBit;
                    glSurface.offscreen = true;
                    // Creates a pbuffer surface of the source size whose context shares the origin
                    // renderer's context, using the same GL version settings.
                    if (!EGLRendererJNI.createWithPixelBuffer(glSurface.nativeHandle, width, height, glSurface.glVersion,
                            glSurface.glEsVersionBit, true, originRenderer.nativeHandle)) {
                        throw new Exception("Could not createWithPixelBuffer EGLRenderer. glVersion: " + glSurface.glVersion
                                + " glEsVersionBit: " + glSurface.glEsVersionBit);
                    }
                    glSurface.initialized = true;
                    backupRenderer.glSurface.makeCurrent();

                    int[] textureIds = new int[1];
                    // Creates an FBO with one colour texture, and that texture is wrapped as the
                    // GlTexture passed on to processFrame.
                    backupRenderer.framebufferId = GlUtils.createFrameBuffer(width, height, textureIds, true);
                    backupRenderer.texture = TextureFactory.createWithTarget(textureIds[0], width, height);
                    YukiLog2.debug(GlResources.TAG, String.format("Texture created: %d, FBO: %d", textureIds[0], backupRenderer.framebufferId));

                    try {
                        // A pass-through shader pair: positions are used as they are and the
                        // texture is sampled at the interpolated coordinate.
                        backupRenderer.vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
                        GLES20.glShaderSource(backupRenderer.vertexShader,
                                "attribute vec2 vPosition;\nattribute vec2 vTexCoord;\nvarying vec2 texCoord;\nvoid main() {\ntexCoord = vTexCoord;\n  gl_Position = vec4 ( vPosition.x, vPosition.y, 0.0, 1.0 );\n}");
                        GLES20.glCompileShader(backupRenderer.vertexShader);
                        int[] status = new int[1];
                        GLES20.glGetShaderiv(backupRenderer.vertexShader, GLES20.GL_COMPILE_STATUS, status, 0);
                        if (status[0] == 0) {
                            throw new Exception("VShader compile failed, status: " + status[0] + ", msg: "
                                    + GLES20.glGetShaderInfoLog(backupRenderer.vertexShader));
                        }

                        backupRenderer.fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
                        GLES20.glShaderSource(backupRenderer.fragmentShader,
                                "precision mediump float;\nuniform sampler2D sTexture;\nvarying vec2 texCoord;\nvoid main() {\n  gl_FragColor = texture2D(sTexture,vec2(texCoord.x, texCoord.y));\n}");
                        GLES20.glCompileShader(backupRenderer.fragmentShader);
                        GLES20.glGetShaderiv(backupRenderer.fragmentShader, GLES20.GL_COMPILE_STATUS, status, 0);
                        if (status[0] == 0) {
                            throw new Exception("FShader compile failed, status: " + status[0] + ", msg: "
                                    + GLES20.glGetShaderInfoLog(backupRenderer.fragmentShader));
                        }

                        backupRenderer.programId = GLES20.glCreateProgram();
                        GLES20.glAttachShader(backupRenderer.programId, backupRenderer.vertexShader);
                        GLES20.glAttachShader(backupRenderer.programId, backupRenderer.fragmentShader);
                        GLES20.glLinkProgram(backupRenderer.programId);
                        YukiLog2.debug(GlResources.TAG, String.format("Shader compiled, vs: %d, fs: %d, pg: %d",
                                backupRenderer.vertexShader, backupRenderer.fragmentShader, backupRenderer.programId));
                    } catch (Throwable e) {
                        // Frees the half-built GL objects before rethrowing; the outer catch turns
                        // any failure into a false return.
                        backupRenderer.release();
                        throw e;
                    }

                    // Recorded only after everything succeeded, so a failed setup is retried on
                    // the next encode.
                    backupRenderer.viewWidth = width;
                    backupRenderer.viewHeight = height;
                    YukiLog2.debug(GlResources.TAG, "Init complete.");
                }
            } catch(Throwable e) {
                return false;
            }

            // At this point, currGLContext should not be null.

            backupRenderer.glSurface.makeCurrent();

            // Off screen backup of original gl texture
            GlResources renderer = backupRenderer;
            // Renders into the backup FBO at its full size; the frame is then processed from that
            // texture.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderer.framebufferId);
            GLES20.glViewport(0, 0, renderer.viewWidth, renderer.viewHeight);
            GlUtils.drawTexture(renderer.framebufferId, renderer.programId, srcTexture.id.intValue(), false,
                    renderer.vertexBuffer, renderer.texCoordBuffer);

            // Still runs under glLock, so processFrame's GL work is also ordered against stop.
            return processFrame(backupRenderer.texture);
        }
    }

    /**
     * Feeds one frame to the codec. With an input surface the frame is drawn onto the codec's
     * surface; otherwise the current framebuffer is read back and handed to a polling thread.
     * Returns false only when the encoder is not started.
     */
    protected boolean processFrame(GlTexture srcTexture) {
        // Every call is counted in videoInputErrorCount, and one that arrives before start is
        // counted in videoQueueSize as well.
        stats.videoInputErrorCount++;

        if (!started) {
            stats.videoQueueSize++;
            return false;
        }

        if (useInputSurface) {
            // The surface renderer is rebuilt on the first frame, when the texture id changes, or
            // after a failed setup left encodingFrameBuffer null.
            if (started && inputSurface != null &&
                    (lastFrame == null || srcTexture == null || lastFrame.id.intValue() != srcTexture.id.intValue()
                            || encodingFrameBuffer == null)) {
                lastFrame = srcTexture;
                YukiLog2.debug(tag, "prepareEncoding(+)");

                frameWidth = srcTexture.width;
                frameHeight = srcTexture.height;

                // A failure here leaves encodingFrameBuffer and frameBufferSwapper untouched, and
                // the draw further down is skipped when they are null.
                if (initializeEncodingRenderer(inputSurface)) {
                    // Sized to the encoding size that mConfigureCodec gave the codec on this path,
                    // so the drawn frame matches the codec's format.
                    if (frameBufferSwapper != null) {
                        frameBufferSwapper.release();
                        frameBufferSwapper = null;
                    }
                    if (encodingFrameBuffer != null) {
                        encodingFrameBuffer.releaseFramebuffer();
                        encodingFrameBuffer = null;
                    }
                    encodingFrameBuffer = new FrameBuffer(mediaInfo.getEncodingWidth(), mediaInfo.getEncodingHeight());

                    // Landscape mode passes a rotation of 270 and a true flag to the swapper;
                    // portrait passes 0 and false.
                    if(mediaInfo.isUsedLandscapeMode()) {
                        int rotate = 270;
                        frameBufferSwapper = new FrameBufferSwapper(srcTexture, encodingFrameBuffer, null, 0, rotate,true, true);
                    } else {
                        int rotate = 0;
                        frameBufferSwapper = new FrameBufferSwapper(srcTexture, encodingFrameBuffer, null, 0, rotate,false, true);
                    }

                    YukiLog2.debug(tag, "prepareEncoding(-) (" + frameWidth + ", " + frameHeight + ")");
                }
                else {
                    YukiLog2.debug(tag, "prepareEncoding : initializeEncodingRenderer fail");
                }
            }

            if (started && srcTexture != null && lastFrame != null) {

                // Example: a 2000 ms key-frame interval at 30 fps gives a count of 60, so a sync
                // frame is requested every 60 drawn frames and the counter restarts.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                        iFrameRequestCount !=0 && frameCounter >= iFrameRequestCount) {

                    Bundle params = new Bundle();
                    params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    try {
                        codec.setParameters(params);
                    } catch (Exception e) {
                        YukiLog2.warn(tag, "KEY_REQUEST is failed:" +e.getMessage());
                    }

                    frameCounter = 0;
                }


                frameCounter++;
                // Draws into the codec's input surface from the encoding context; swapBuffers
                // hands the finished frame to the codec.
                encodeRenderCore.makeCurrent();

                synchronized (glLock) {
                    stats.markFlush("queueFrame");
                    if(encodingFrameBuffer != null && frameBufferSwapper != null) {
                        try {
                            stats.videoEncodedCount++;
                            frameBufferSwapper.draw();
                            encodeRenderCore.swapBuffers();
                        } catch (Exception e) {
                            YukiLog2.warn(tag, "frameBufferSwapper textureId:"
                                    + lastFrame.id.intValue());
                            e.printStackTrace();
                            // A draw failure is logged and the frame is skipped, but it still
                            // counts as handled, so encode returns true.
                            return true;
                        }
                    }
                }

                // Drains any packets the codec finished so far; failures are logged and do not
                // stop later frames.
                if (started) {
                    try {
                        consumeQueue2();
                    } catch (Exception e) {
                        YukiLog2.error(tag, Log.getStackTraceString(e));
                    }
                }
            }
        } else {
            // startReadPixelPollingWorker
            if (started && pollingThread == null) {
                // Set up once per start: the read size is the camera preview size, with the
                // shorter side as width and the longer as height.
                int width = cameraSource.cameraService.cameraController.getPreviewWidth();
                int height = cameraSource.cameraService.cameraController.getPreviewHeight();

                frameWidth = Math.min(width, height);
                frameHeight = Math.max(width, height);

                // One byte buffer of width × height × 4 bytes for the RGBA copy, reused for every
                // frame; each glReadPixels below gets its own int buffer.
                pixelBytes = ByteBuffer.allocate(frameWidth * frameHeight * 4);

                YukiLog2.debug(tag, "startReadPixelPollingWorker()");
                pollingThread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // Loops until stop clears started. When the queue is empty it waits on
                        // pollLock, which each queued frame and the interrupt in stop will wake.
                        while (started) {
                            // Read from the queue
                            IntBuffer pixel = pixelQueue.poll();

                            if (pixel == null) {
                                synchronized (pollLock) {
                                    try {
                                        pollLock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Copies the polled ints into the reusable byte array before
                                // conversion, so conversion works on a stable copy.
                                pixelBytes.clear();
                                ByteBuffer.wrap(pixelBytes.array()).asIntBuffer().put(pixel);

                                // The timestamp is the presentation clock's elapsed time in
                                // microseconds when the frame is queued, not when it was read.
                                queueFrame(convertToYuv(pixelBytes.array(), frameWidth, frameHeight),
                                        presentationClock.getElapsedNanos() / 1000);
                            }
                        }
                    }

                });

                pollingThread.start();
            }

            // Avoid using Bitmap for readPixels (faster than bitmap's getPixels)
            pixelBuffer = IntBuffer.allocate(frameWidth * frameHeight);
            GLES20.glReadPixels(0, 0, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    pixelBuffer);

            // Rewound so the polling thread reads the frame from the first pixel.
            pixelBuffer.rewind();

            // Avoid sync with UI thread. A frame not yet converted is replaced by this newer one,
            // so a slow polling thread does not pile up buffers.
            pixelQueue.clear();
            pixelQueue.add(pixelBuffer);

            // Wakes the polling thread if it is waiting on an empty queue.
            synchronized (pollLock) {
                pollLock.notifyAll();
            }

        }

        return true;
    }

    /**
     * Releases any previous encoding context, then builds a window surface on the codec's input
     * surface that shares the camera renderer's context. Any failure, including a null surface,
     * returns false.
     */
    private boolean initializeEncodingRenderer(Surface surface) {
        try {
            if(encodeRenderCore.initialized)
                encodeRenderCore.release();
            if(surface != null) {
                EglRenderer originRenderer = cameraSource.cameraService.getEglRenderer();
                encodeRenderCore.createWithSurface(surface, originRenderer);
                // Makes the camera's context current again, so the caller's GL state is not left
                // on the new encoding surface.
                originRenderer.makeCurrent();
                return true;
            }
        } catch(Throwable t) {
        }
        return false;
    }

    // Converts the read RGBA pixels to the YUV layout of the chosen color format
    private byte[] convertToYuv(byte[] rgba, int width, int height) {
        // Planar maps to I420; semi-planar maps to NV12, or NV21 when DeviceInfo asks for it. Any
        // other value, including 0, throws here.
        if (colorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            if (colorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                throw new IllegalStateException("Unsupported color format!");
            }
            if (DeviceInfo.isUseNV21OnVideoEncoding()) {
                return YukiLiveNativeService.rgbaToNv21(rgba, width, height);
            }
            return YukiLiveNativeService.rgbaToNv12(rgba, width, height);
        }
        return YukiLiveNativeService.rgbaToI420(rgba, width, height);
    }

    /**
     * Copies one buffer into a free codec input slot and then drains the output. Synchronized, so
     * the polling thread and the audio or byte-buffer callers never interleave on the codec.
     */
    final synchronized void queueFrame(byte[] encodeData, long presentationTimeUs) {
        if (codec == null) {
            YukiLog2.error(tag, "queueFrame mediaCodec is null ");
            return;
        }

        if (!started) {
            YukiLog2.warn(tag, "[queueFrame] codec is not started");
            return;
        }

        ByteBuffer[] inputBuffers = null;

        try {
            inputBuffers = codec.getInputBuffers();
        } catch (Exception e) {
            YukiLog2.error(tag, Log.getStackTraceString(e));
        }

        if (inputBuffers == null) {
            return;
        }

        try {
            // If no slot frees up within 10 ms the index is negative and the frame is silently
            // skipped.
            int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_USEC);

            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                inputBuffer.clear();

                // The data must fit the input buffer; an overflow throws, and the exception is
                // logged by the catch below, so the frame is lost.
                inputBuffer.put(encodeData, 0, encodeData.length);

                stats.videoEncodedCount++;

                codec.queueInputBuffer(inputBufferIndex, 0, encodeData.length, presentationTimeUs, 0);

                // Draining right after each submit keeps output moving without a separate output
                // thread.
                consumeQueue2();
            }
        } catch (Exception e) {
            YukiLog2.error(tag, Log.getStackTraceString(e));
        }
    }

    /**
     * Builds the AVC format for one profile and level attempt and configures the codec; returns
     * false if configure throws, so start can try the next pair. On success it may also create the
     * input surface.
     */
    private boolean mConfigureCodec(Pair<Integer, Integer> profileLevel) {
        MediaFormat format;

        useInputSurface = DeviceInfo.isUseInputSurfaceOnVideoEncoding();

        // On the read-pixels path the output keeps the source size from initializeWithSize; the
        // surface path uses MediaInfo's encoding size instead.
        int outputWidth = srcWidth;
        int outputHeight = srcHeight;

        if (useInputSurface) {
            outputWidth = mediaInfo.getEncodingWidth();
            outputHeight = mediaInfo.getEncodingHeight();
        }

        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outputWidth, outputHeight);
        YukiLog2.debug(tag, "[MultiChannelLog] encoding width: " + outputWidth + ", height: " + outputHeight + ", isCollabo: " + isCollabo);

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                useInputSurface ? MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface : colorFormat);
        // Fps below 15 is raised to 15 for the codec's frame rate only; the sync-frame count below
        // still uses the raw fps.
        int frameRate = mediaInfo.getFps();
        if (frameRate < 15)
            frameRate = 15;

        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

        format.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo.getVideoBitrate());
        YukiLog2.debug(tag, "[MultiChannelLog] fps: " + frameRate + ", video bitrate: " + mediaInfo.getVideoBitrate());

        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

        // The interval arrives in milliseconds and is whole seconds for the codec, e.g. 2500 gives
        // 2; anything under 1000 becomes 1 second.
        if (mediaInfo.getKeyFrameInterval() >= 1000) {
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mediaInfo.getKeyFrameInterval()/1000);
            YukiLog2.debug(tag, "setInteger KEY_I_FRAME_INTERVAL:"+(mediaInfo.getKeyFrameInterval()/1000));

        } else {
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            YukiLog2.debug(tag, "setInteger KEY_I_FRAME_INTERVAL 1");
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Example: a 2500 ms interval at 30 fps gives (int)(2.5 × 30) = 75 frames between
            // forced sync frames.
            iFrameRequestCount = (int) ((mediaInfo.getKeyFrameInterval()/1000.0f)*mediaInfo.getFps());
            YukiLog2.debug(tag, "mediaInfo.getKeyFrameInterval():"+mediaInfo.getKeyFrameInterval()
                    +"   iFrameRequestCount:"+iFrameRequestCount);
        }

        // A pair with either half null falls back to baseline level 3, the same as passing null.
        if (profileLevel != null && profileLevel.first != null && profileLevel.second != null) {
            format.setInteger(MediaFormat.KEY_PROFILE, profileLevel.first);
            format.setInteger(MediaFormat.KEY_LEVEL, profileLevel.second);
        } else {
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel3);
        }

        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            YukiLog2.error(tag, e.getMessage());
            return false;
        }

        // The surface must be created after configure and before start; processFrame draws onto
        // it.
        if (useInputSurface) {
            YukiLog2.debug(tag, "use input surface:" + Build.VERSION.SDK_INT);
            inputSurface = codec.createInputSurface();
        }

        return true;
    }

    /**
     * Stores the new MediaInfo and caches the bitrate for this instance's media type; start writes
     * that value back into mediaInfo.
     */
    private void applyMediaInfo(MediaInfo info) {
        mediaInfo = info;

        bitrate = isVideo ? mediaInfo.getVideoBitrate() : mediaInfo.getAudioBitrate();
    }

    /**
     * Returns the first encoder, in list order, that lists AAC, or null when there is none.
     */
    private MediaCodecInfo findAudioEncoder() {
        int count = MediaCodecList.getCodecCount();

        for (int i = 0; i < count; i++) {
            MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);

            if (!mci.isEncoder())
                continue;

            String[] types = mci.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                    YukiLog2.debug(tag, String.format("mediaCodec %s types: %s", mci.getName(), types[j]));
                    return mci;
                }
            }
        }

        return null;
    }

    public final EncodeStats getStats() {
        return this.stats;
    }

    public final void setMediaInfo(MediaInfo newMediaInfo) {
        applyMediaInfo(newMediaInfo);
    }

    /**
     * Increments stats.reconnectCount unless stats is null.
     */
    public final void countPendingInput() {
        if (stats == null) {
            return;
        }

        stats.reconnectCount++;
    }

    /**
     * Drains every output buffer ready right now (timeout 0). Each packet's time is rebased to the
     * first packet, offset by timeBase and kept non-decreasing before it goes to the listener.
     * Returns false if the codec is missing, not started, or has no output buffers.
     */
    final boolean consumeQueue2() {
        if (codec == null) {
            YukiLog2.error(tag, "consumeQueue(-) mediaCodec == null");
            return false;
        }

        if (!started) {
            YukiLog2.error(tag, "consumeQueue(-) isStarted == false");
            return false;
        }

        ByteBuffer[] outBuffers = null;

        try {
            outBuffers = codec.getOutputBuffers();
        } catch (Exception e) {
            YukiLog2.error(tag, Log.getStackTraceString(e));
        }

        if (outBuffers == null) {
            YukiLog2.error(tag, "consumeQueue(-) outBuffers == null");
            return false;
        }

        while (true) {
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

            // Each dequeued packet is counted in videoDroppedCount before it is handled.
            if (outputBufferIndex >= 0) {
                stats.videoDroppedCount++;

                ByteBuffer outBuffer = outBuffers[outputBufferIndex];

                if (outBuffer == null) {
                    YukiLog2.error(tag, "outBuffers is null index:" + outputBufferIndex);
                    break;
                }

                // Limits the buffer to the packet's bytes, so the copy below reads exactly
                // bufferInfo.size bytes from bufferInfo.offset.
                outBuffer.position(bufferInfo.offset);
                outBuffer.limit(bufferInfo.offset + bufferInfo.size);

                if (listener != null) {

                    // The start time is captured only while a listener exists, so packets drained
                    // without one leave it at 0.
                    if (startRecordTimeUs == 0) {
                        // No start timestamp set yet
                        if (isVideo || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            // Audio codec-config packets are skipped; the first video packet of
                            // any kind, or the first audio data packet, sets the start time.
                            this.startRecordTimeUs = bufferInfo.presentationTimeUs;

                            // Five seconds in microseconds, checked against wall-clock
                            // microseconds, because audio timestamps are compared with
                            // System.currentTimeMillis × 1000.
                            final long SCALE_5S = 1000L * 1000L * 5;
                            long time_5s_ago = System.currentTimeMillis() * 1000 - SCALE_5S;
                            // Sanity check of audio timestamp, should never be earlier than 5s ago
                            if (!isVideo && startRecordTimeUs < time_5s_ago) {
                                YukiLog2.debug(tag, "Set startRecordTimeUs to zero (dequeued audio pts is incorrect)");
                                startRecordTimeUs = 0;
                                bufferInfo.presentationTimeUs = 0;
                            }

                        } else {
                            // An audio codec-config packet before the start time gets timestamp 0
                            // and does not set the start time.
                            bufferInfo.presentationTimeUs = 0;
                        }
                    }

                    // Calculate offset timestamp
                    if (bufferInfo.presentationTimeUs != 0) {
                        // Example: with a start of 1,000,000 µs, a packet at 1,033,000 µs becomes
                        // 33,000 µs; packets at 0 stay 0.
                        bufferInfo.presentationTimeUs -= this.startRecordTimeUs;
                    }

                    bufferInfo.presentationTimeUs += this.timeBase;

                    // Example: if the previous output was 33,000 µs and this packet rebases to
                    // 20,000 µs, it is sent as 33,000 µs.
                    bufferInfo.presentationTimeUs = Math.max(lastOutputTimeUs, bufferInfo.presentationTimeUs);
                    lastOutputTimeUs = bufferInfo.presentationTimeUs;

                    lastPresentationTimeUs = bufferInfo.presentationTimeUs;

                    // Reuse one byte array per output buffer index to avoid allocating on every frame
                    if(bufferCache == null || bufferCache.length != outBuffers.length)
                        bufferCache = new byte[outBuffers.length][];
                    // Each array is grown to twice the packet size when too small. The listener
                    // therefore receives an array that may be longer than the packet, must use
                    // bufferInfo.size, and must copy the data before returning, because the array
                    // is reused.
                    if(bufferCache[outputBufferIndex] == null || bufferCache[outputBufferIndex].length < bufferInfo.size)
                        bufferCache[outputBufferIndex] = new byte[bufferInfo.size*2];
                    outBuffer.get(bufferCache[outputBufferIndex], 0, bufferInfo.size);

                    listener.onFrameEncoded(isCollabo, isVideo, bufferCache[outputBufferIndex], bufferInfo);

                    // Restores the position changed by get, in case the buffer is read again
                    // before release.
                    outBuffer.position(bufferInfo.offset);
                }

                // Returns the buffer to the codec whether or not a listener consumed it.
                codec.releaseOutputBuffer(outputBufferIndex, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    YukiLog2.warn(tag, "reached end of stream unexpectedly");
                    break;
                }
            } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                YukiLog2.debug(tag, "dequeueOutputBuffer result: INFO_OUTPUT_BUFFERS_CHANGED");
                outBuffers = codec.getOutputBuffers();
                break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Fetched and passed to the listener before any data packets from the new format
                // arrive; this call then ends the drain.
                outputFormat = codec.getOutputFormat();
                if (listener != null) {
                    listener.onEncoderOutputFormatChanged(isCollabo, isVideo, outputFormat);
                }
                YukiLog2.debug(tag, "encoder output format changed: " + outputFormat);
                break;
            } else if (outputBufferIndex < 0) {
                YukiLog2.warn(tag, "unexpected result from encoder.dequeueOutputBuffer: " + outputBufferIndex);
                // let's ignore it
                break;
            }
        }
        // Called after every video drain, even when nothing was dequeued.
        if(listener!=null && isVideo)
            listener.onVideoQueueConsumed();

        return true;
    }

    /**
     * Does nothing unless the codec exists and is started. Audio only records the new value in
     * mediaInfo; video also sends it to the running codec on API 19 and later. start later
     * overwrites mediaInfo's bitrate with the value from applyMediaInfo.
     */
    @Keep
    public synchronized void changeBitrate(int bps) {
        YukiLog2.error(tag, "changeBitrate(+)");

        if (codec == null) {
            YukiLog2.error(tag, "changeBitrate(-) mediaCodec is null ");
            return;
        }

        if (!started) {
            YukiLog2.error(tag, "changeBitrate(-) not started");
            return;
        }

        if (!isVideo) {
            mediaInfo.setAudioBitrate(bps);
        } else {
            mediaInfo.setVideoBitrate(bps);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                YukiLog2.debug(tag, "changeBitrate(use bundle) sdkVer:" + Build.VERSION.SDK_INT + " bitrate:" + bps);

                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bps);
                codec.setParameters(params);
            }
        }

        YukiLog2.error(tag, "changeBitrate(-)");
    }

    /**
     * Receives everything the encoder produces. Calls come from whichever thread drains the codec:
     * the GL thread, the polling thread, or the thread that queued audio or bytes.
     */
    @Keep
    public interface Listener {
        /**
         * outBuffer is reused for later packets with the same index, and only its first
         * bufferInfo.size bytes belong to this packet.
         */
        void onFrameEncoded(boolean isCollabo, boolean isVideo, byte[] outBuffer, MediaCodec.BufferInfo bufferInfo);
        void onEncoderOutputFormatChanged(boolean isCollabo, boolean isVideo, MediaFormat outputFormat);
        /**
         * Called from start when no encoder can be found or created; error carries lastError.
         */
        void onErrorCreateCodec(boolean isVideo, String error);
        void onVideoQueueConsumed();
    }

    /**
     * Audio samples go straight to the codec with their own timestamp, which consumeQueue2 later
     * rebases; the call is counted in videoInputCount.
     */
    @Keep
    public void encode(AudioBuffer buffer) {
        stats.videoInputCount++;
        queueFrame(buffer.data, buffer.timestamp);
    }

    /**
     * The bytes must already be in the codec's chosen YUV layout; they are timestamped with the
     * presentation clock's elapsed microseconds.
     */
    @Keep
    public void encodeFromVideoBuffer(byte[] buffer) {
        queueFrame(buffer, presentationClock.getElapsedNanos() / 1000);
    }

    /**
     * Must be called after start whenever start or stop ran, because stop clears the listener.
     */
    @Keep
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Copy of the last rebased output timestamp, written on each packet delivered to the listener.
     */
    long lastPresentationTimeUs;
}
