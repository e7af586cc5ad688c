/*
 * Encodes GL textures into an H.264 stream with a MediaCodec encoder that takes its input from a
 * Surface. configure() or initialize() store a MediaInfo. start() picks the first AVC-capable
 * encoder, chooses a profile and level, and configures the codec, falling back to Baseline if that
 * fails. It then takes the camera render engine's EGL context handle and starts the codec and
 * frame clock. Each encodeFrame() call drains finished output to the listener, copies the texture
 * into a backup framebuffer, requests sync frames on a counter, and draws through a
 * FrameBufferSwapper into an EGL window context built on the codec's input surface. stop() frees
 * the GL objects, then the codec, and clears the listener; started, mediaCodec, inputSurface,
 * frameBuffer and lastInputTexture carry state between these calls.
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

import com.linecorp.andromeda.render.RenderEngine;
import com.linecorp.opengl.EglRendererHandle;
import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.ScreenRenderTarget;
import com.linecorp.opengl.TextureFactory;
import com.linecorp.opengl.framebuffer.FrameBufferSwapper;
import com.linecorp.opengl.jni.EGLRendererJNI;
import com.linecorp.opengl.math.MathUtils;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService;
import com.linecorp.yuki.camera.effect.android.muxing.SnapshotTimer;
import com.linecorp.yuki.content.android.util.JsonHelper;
import com.linecorp.yuki.live.android.gl.TextureHelper;
import com.linecorp.yuki.live.android.model.MediaInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Holds the codec, surface, GL and timestamp state for one video stream; collaboMode is passed
 * unchanged to onFormatChanged and onOutputBuffer so each callback carries the mode of the
 * instance that produced it.
 */
public class VideoTextureEncoder implements Encoder
{
    private final String logTag = "MediaEncoder_VIDEO";

    private MediaCodec mediaCodec;
    protected Surface inputSurface;

    protected MediaInfo mediaInfo;
    private MediaFormat outputFormat;
    private EncoderListener listener;
    private MediaCodecInfo encoderCodecInfo;
    private Pair<Integer, Integer> profileLevel;
    /**
     * Reused for every dequeue; drainEncoder rewrites its presentationTimeUs in place before the
     * listener sees it, and the next dequeue overwrites it again.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    protected Object lock = new Object();
    /**
     * Set true only at the end of start(), after the codec has started, and false at the top of
     * stop(); encodeFrame, drainEncoder and changeBitrate all do nothing while it is false.
     */
    boolean started = false;
    private String errorMessage;
    private RenderEngine renderEngine;
    /**
     * Added to every rebased presentation time in drainEncoder; stop() resets it to 0.
     */
    private long timeOffsetUs; // 時刻補正
    CommonCameraEffectService cameraEffectService;
    /**
     * Highest presentation time delivered so far; every later buffer is clamped to at least this
     * value, so timestamps seen by the listener never go backwards within a session.
     */
    private long lastPresentationTimeUs = 0;
    boolean collaboMode = false;
    /**
     * Optional frame-rate gate; when null, every non-null frame is passed on to encoding.
     */
    FpsController frameCallback = null;
    /**
     * Mirror state the current swapper was built with; updateFrameBufferSwapper compares it to the
     * camera's facing to choose between rebuilding the swapper and only rotating it.
     */
    private boolean flipped = false;
    /**
     * Number of frames between forced sync-frame requests, computed in configureCodec; 0 turns the
     * requests off.
     */
    private int iFrameRequestCount = 0;
    /**
     * Framebuffer, texture and shader program that every input texture is copied into; created
     * once in the constructor and rebuilt whenever the input size changes.
     */
    private GlResources backupRenderer = null;
    /**
     * Draws inputTexture into frameBuffer with the current rotation and mirror; rebuilt whenever
     * the encoding renderer is re-initialized and set to null by stop().
     */
    private FrameBufferSwapper frameBufferSwapper;
    private ScreenRenderTarget frameBuffer;
    private GlTexture inputTexture = null;
    /**
     * Rotation last applied to the swapper, so applyRotation runs only when the computed value
     * changes.
     */
    private int currentRotation = 0;
    /**
     * While set, encodeFrame skips three frames and then rebuilds the swapper on the fourth, using
     * flipFrameCount to count them.
     */
    boolean flipPending = false;
    /**
     * Frames counted since the last sync-frame request.
     */
    private int syncCounter = 0;
    int flipFrameCount = 0;


    @Override
    public final void release()
    {
        // Only disables the frame callback; the codec and GL resources are freed by stop(), not
        // here.
        if (this.frameCallback != null)
            this.frameCallback.disable();
    }

    @Override
    public final void setTargetFps(int fps)
    {
        // Forwarded to the frame callback only; the KEY_FRAME_RATE given to the codec at configure
        // time is left unchanged.
        if (this.frameCallback != null)
            this.frameCallback.setDesiredFps(fps);
    }

    @Override
    public final void setOutputListener(EncoderListener listener)
    {
        // Receives onFormatChanged, onOutputBuffer and onMessage; stop() clears it, and start()
        // keeps it only when restarting an already-started encoder.
        this.listener = listener;
    }

    @Override
    public final void configure(MediaInfo mediaInfo)
    {
        // Only stores the settings; a running codec keeps its configuration until the next
        // start().
        this.applyMediaInfo(mediaInfo);
    }


    @Override
    public final EncoderStats getStatus() { return this.frameSource; }

    @Keep
    public interface Listener
    {
        void onEncoderOutputFormatChanged(boolean collaboMode, boolean audioOnly, MediaFormat format);

        void onErrorCreateCodec(boolean collaboMode, String error);

        void onFrameEncoded(boolean collaboMode, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);

    }

    /**
     * Returns true at once if a codec already exists. Otherwise it scans the codec list for the
     * first encoder that lists "video/avc" (any letter case), records it, picks a color format and
     * a profile/level pair, and then creates the codec by MIME type. Every failure stores a
     * message in errorMessage, which start() forwards to the listener, and leaves mediaCodec null,
     * so the next start() repeats the whole scan.
     */
    private boolean createEncoder()
    {
        if (mediaCodec != null) {
            return true;
        }

        MediaCodecInfo mediaCodecInfo;
        MediaCodecInfo.CodecCapabilities capabilities;
        String mimeType;
        MediaCodecInfo codecInfo = null;
        // The inner break only leaves the type loop; this outer check stops the scan at the first
        // matching encoder, so list order decides which one is used.
        for (int i = 0, n = MediaCodecList.getCodecCount(); i < n; i++) {
            mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!mediaCodecInfo.isEncoder()) {
                continue;
            }

            String[] types = mediaCodecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                mimeType = types[j];
                if (mimeType.equalsIgnoreCase("video/avc")) {
                    DebugLog.logDebug(this.logTag, String
                            .format("mediaCodec %s types: %s", mediaCodecInfo.getName(), types[j]));
                    codecInfo = mediaCodecInfo;
                    break;
                }
            }
            if (codecInfo != null) {
                break;
            }
        }

        mediaCodecInfo = codecInfo;
        encoderCodecInfo = mediaCodecInfo;
        if (mediaCodecInfo == null) {
            DebugLog.logError(this.logTag, "findVideoEncoder null");
            errorMessage = "find fail codec info";
            return false;
        }

        try {
            capabilities = mediaCodecInfo.getCapabilitiesForType("video/avc");

            // Keeps the highest listed value within 19..21, or 0 if none is listed; for example,
            // formats [21, 19, 2130708361] give 21. The result goes only into colorFormat, while
            // configureCodec always asks for COLOR_FormatSurface.
            int color = 0;
            for (int i = 0; i < capabilities.colorFormats.length; i++) {
                int format = capabilities.colorFormats[i];
                if ((format >= 19) && (format <= 21) && (format > color)) {
                    color = format;
                }
            }
            /**
             * AVCProfileBaseline = 0x01;
             * AVCProfileHigh = 0x08;
             */
            DebugLog.logInfo(this.logTag, String
                    .format("mediaCodec %s choose color format 0x%x(%d)", mediaCodecInfo.getName(), color,
                        color));
            colorFormat = color;

            capabilities = mediaCodecInfo.getCapabilitiesForType("video/avc");
            // The MediaInfo flags choose one profile: Main if isUsedMainProfile, otherwise High
            // unless isUsedBaselineProfile, otherwise Baseline. Matching entries are taken in
            // listed order, each replacing the last, until one exceeds the cap after a level was
            // already kept (512 for Main and Baseline, 2048 for High). For example, High levels
            // [256, 1024, 4096] keep 256, then 1024, and stop at 4096, giving level 1024.
            int bestProfile = -1;
            int bestLevel = -1;
            for (int i = 0; i < capabilities.profileLevels.length; i++) {
                MediaCodecInfo.CodecProfileLevel pl = capabilities.profileLevels[i];
                if ((this.mediaInfo.isUsedMainProfile())) {
                    if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
                        DebugLog.logDebug(this.logTag, String
                                .format("mMediaCodec: %s AVCProfileBaseline level: %d",
                                        mediaCodecInfo.getName(), pl.level));
                        if (bestProfile >= 0 && pl.level > 512) {
                            break;
                        }
                        bestProfile = pl.profile;
                        bestLevel = pl.level;
                    }
                } else if (!(this.mediaInfo.isUsedBaselineProfile())) {
                    if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                        DebugLog.logInfo(this.logTag, String
                                .format("mMediaCodec %s AVCProfileHigh level %d",
                                        mediaCodecInfo.getName(), pl.level));

                        if (bestProfile >= 0 && pl.level > 2048) {
                            break;
                        }

                        // For High, any level of 16384 or above stops the scan even when it is the
                        // first match, so a codec that lists only such levels leaves no choice.
                        if (pl.level >= 16384) {
                            break;
                        }

                        bestProfile = pl.profile;
                        bestLevel = pl.level;
                    }
                } else if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
                    DebugLog.logInfo(this.logTag, String
                            .format("mMediaCodec %s AVCProfileBaseline level %d",
                                    mediaCodecInfo.getName(), pl.level));
                    if (bestProfile >= 0 && pl.level > 512) {
                        break;
                    }
                    bestProfile = pl.profile;
                    bestLevel = pl.level;
                }
            }
            // Stays null when no entry of the chosen profile was kept; start() then substitutes
            // Baseline with level 256.
            profileLevel = null;
            if (bestProfile >= 0) {
                DebugLog.logInfo(this.logTag, String
                        .format("mMediaCodec %s choose profile 0x%x level 0x%x",
                                mediaCodecInfo.getName(), bestProfile, bestLevel));
                profileLevel = new Pair<>(bestProfile, bestLevel);
            }

            // If this throws, mediaCodec stays null and one of the catches below returns false.
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            return true;
        }
        catch (IOException e) {
            DebugLog.logError(this.logTag, "create mediaCodec failed\n" + Log.getStackTraceString(e));

            this.errorMessage = e.toString();
            return false;
        }
        catch (IllegalArgumentException e) {
            DebugLog.logError(this.logTag,
                    "IllegalArgument: create mediaCodec failed: " + Log.getStackTraceString(e));

            this.errorMessage = e.toString();

            e.printStackTrace();
            return false;
        }
        catch (Exception e) {
            DebugLog.logError(this.logTag,
                    "Exception: create mediacCodec failed: " + Log.getStackTraceString(e));

            this.errorMessage = e.toString();

            e.printStackTrace();
            return false;
        }
    }

    @Keep
    public void initialize(String mediaInfoString)
    {
        DebugLog.logDebug(this.logTag, "initialize:" + mediaInfoString);
        this.applyMediaInfo(JsonHelper.fromJson(mediaInfoString, MediaInfo.class));
    }

    /**
     * Builds the AVC format from mediaInfo at the encoding size with Surface input, configures the
     * codec and creates its input surface. It returns false only when configure throws, and
     * start() then tries the next profile.
     */
    private boolean configureCodec(Pair<Integer, Integer> profileLevel2)
    {
        int width = this.mediaInfo.getEncodingWidth();
        int height = this.mediaInfo.getEncodingHeight();
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        DebugLog.logDebug(this.logTag, "[MultiChannelLog] encoding width: " + width + ", height: " + height + ", isCollabo: " + this.collaboMode);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        int fps = this.mediaInfo.getFps();
        // Only the value written as KEY_FRAME_RATE is raised; for example, 10 fps is configured as
        // 15, while iFrameRequestCount below still uses the raw 10.
        if (fps < 15) {
            // Lower bound for the encoder frame rate
            fps = 15;
        }

        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.mediaInfo.getVideoBitrate());
        DebugLog.logDebug(this.logTag, "[MultiChannelLog] fps: " + fps + ", video bitrate: " + this.mediaInfo.getVideoBitrate());
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // Converts the key-frame interval from milliseconds to whole seconds by integer division:
        // 2500 gives 2, and anything under 1000, including 0, gives 1.
        if (this.mediaInfo.getKeyFrameInterval() >= 1000) {
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, this.mediaInfo.getKeyFrameInterval() / 1000);
            DebugLog.logDebug(this.logTag, "setInteger KEY_I_FRAME_INTERVAL:" + this.mediaInfo.getKeyFrameInterval() / 1000);
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            DebugLog.logDebug(this.logTag, "setInteger KEY_I_FRAME_INTERVAL 1");
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // Frames per sync request, from the raw fps: 2000 ms at 30 fps gives 60, and 500 ms at
            // 30 fps gives 15. An interval of 0 gives 0, which turns off the requests in
            // encodeFrame. On SDK levels below 19 the field keeps its previous value.
            iFrameRequestCount = (int) (this.mediaInfo.getKeyFrameInterval() / 1000f * this.mediaInfo.getFps());
            DebugLog.logDebug(this.logTag,
                    "mediaInfo.getKeyFrameInterval():" + this.mediaInfo.getKeyFrameInterval() + "   iFrameRequestCount:" + iFrameRequestCount);
        }

        // A null pair, which is start()'s last attempt, falls back to the same Baseline and 256
        // pair as start()'s default.
        if (profileLevel2 != null && profileLevel2.first != null && profileLevel2.second != null) {
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, profileLevel2.first);
            mediaFormat.setInteger(MediaFormat.KEY_LEVEL, profileLevel2.second);
        }
        else {
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            mediaFormat.setInteger(MediaFormat.KEY_LEVEL, 256);
        }

        try {
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        catch (Exception e) {
            DebugLog.logError(this.logTag, e.getMessage());
            return false;
        }

        // MediaCodec requires the input surface to be created after configure and before start;
        // stop() releases it and clears the reference.
        inputSurface = mediaCodec.createInputSurface();

        return true;
    }

    /**
     * Keeps the bitrate apart from mediaInfo; start() writes it back, so a bitrate changed by
     * changeBitrate during a session returns to the configured value after a restart. For example,
     * configure with 2000000, call changeBitrate(1000000), and after stop and start mediaInfo
     * holds 2000000 again.
     */
    private void applyMediaInfo(MediaInfo mediaInfo)
    {
        this.mediaInfo = mediaInfo;
        this.bitrate = mediaInfo.getVideoBitrate();

    }


    @Override
    @Keep public void start()
    {
        DebugLog.logDebug(this.logTag, "start(+)");

        // Restarting calls stop(), which clears the listener; the caller's listener is kept across
        // a second start().
        if (this.started) {
            DebugLog.logDebug(this.logTag, "start(-) Since the MediaCodec was already started, stop and start it again.");
            EncoderListener savedListener = this.listener;
            stop();
            this.listener = savedListener;
        }
        // Cleared so the first frame of the new session is not clamped to a timestamp from the
        // previous one.
        lastPresentationTimeUs = 0L;

        if (!createEncoder()) {
            if (this.listener != null) {
                this.listener.onMessage(errorMessage);
            }
            DebugLog.logDebug(this.logTag, "start(-) mediaCodec create fail");
            return;
        }
        mediaInfo.setVideoBitrate(bitrate);

        // Attempts, in order: the chosen pair, Baseline with 256, then null; when profileLevel was
        // null it has just become the default, so the first two attempts are the same.
        Pair<Integer, Integer> defaultProfile = Pair.create(MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline, 256);
        if (profileLevel == null) {
            profileLevel = defaultProfile;
        }

        for (Pair<Integer, Integer> profile : Arrays.asList(profileLevel, defaultProfile, null)) {
            if (configureCodec(profile)) {
                break;
            }
        }

        // The render engine's EGL context becomes the share context for the encoder surface in
        // initializeEncodingRenderer; without a service or engine, eglContextHandle keeps its
        // previous value, initially 0.
        if (cameraEffectService != null) {
            renderEngine = cameraEffectService.cameraController.renderEngine;
            if (renderEngine != null) {
                eglContextHandle = renderEngine.getEGLContextHandle();
                DebugLog.logDebug(logTag, "nativeInstanceId:" + eglContextHandle);
            }
        }
        // started turns true only once the codec has started, and the frame clock runs from here
        // until stop().
        this.mediaCodec.start();
        this.started = true;
        this.frameClock.start();

        DebugLog.logDebug(this.logTag, "start(-)");
    }

    /**
     * Does nothing unless started. It releases the GL objects first (backup renderer, encoder EGL
     * context, swapper, frame buffer, input surface), then stops the clock, then stops and
     * releases the codec, and finally clears the listener.
     */
    @Override
    @Keep public void stop()
    {
        DebugLog.logDebug(this.logTag, "stop(+)");

        if (!started) {
            return;
        }

        this.started = false;
        // With this back at 0, the next session rebases timestamps on its own first buffer.
        firstPresentationTimeUs = 0;
        timeOffsetUs = 0;

        DebugLog.logDebug(logTag, "releaseGL()");

        // A null last texture makes the next encodeFrame rebuild the EGL renderer, frame buffer
        // and swapper.
        lastInputTexture = null;
        backupRenderer.release();

        if (encodeRenderCore != null && encodeRenderCore.contextCreated) {
            DebugLog.logDebug(logTag, "Releasing encode render core.");
            encodeRenderCore.release();
        }

        if (frameBufferSwapper != null) {
            DebugLog.logDebug(logTag, "Releasing frame buffer swapper.");
            frameBufferSwapper.release();
            frameBufferSwapper = null;
        }

        if (frameBuffer != null) {
            DebugLog.logDebug(logTag, "Releasing frame buffer");
            frameBuffer = null;
        }

        if (inputSurface != null) {
            DebugLog.logDebug(logTag, "[GLObjects] ME input surface is released.");
            inputSurface.release();
            inputSurface = null;
        }

        DebugLog.logDebug(logTag, "releaseGL ends.");

        this.frameClock.stop();

        // An IllegalStateException from stop() is only printed, so release() still runs and the
        // reference is cleared; the next createEncoder then builds a new codec.
        if (this.mediaCodec != null) {
            try {
                this.mediaCodec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            this.mediaCodec.release();
            this.mediaCodec = null;
        }

        this.listener = null;

        DebugLog.logDebug(this.logTag, "stop(-)");
    }


    /**
     * Runs once per frame on a thread where GLES20 calls are valid. It sets up encoding on a new
     * texture id, drains output, copies the texture into the backup framebuffer, requests periodic
     * sync frames, and draws through the swapper to the codec's input surface.
     */
    public final void encodeFrame(GlTexture texture)
    {
        // Counted before any check, so the count includes null textures and frames the fps gate
        // rejects.
        frameSource.inputFrameCount++;

        if (texture == null) {
            return;
        }

        // A frame is dropped here when the frame callback's shouldEncodeFrame() returns true.
        if (this.frameCallback != null && this.frameCallback.shouldEncodeFrame()) {
            return;
        }

        if (started && inputSurface != null) {
            // Setup reruns only when the texture id differs from the last one or there is no frame
            // buffer yet; a producer that reuses one texture id sets up once, while a new id
            // recreates the EGL window context on the same input surface.
            if (lastInputTexture == null || texture == null
                    || lastInputTexture.id.intValue() != texture.id.intValue() || frameBuffer == null) {
                lastInputTexture = texture;

                DebugLog.logDebug(logTag, "prepareEncoding(+)");

                // Initiate encoding renderer.
                // Subsequent drawings must be made to input surface.
                if (initializeEncodingRenderer(inputSurface)) {
                    // The frame buffer uses the encoding size rather than the texture size, and
                    // the swapper is force-rebuilt from the current camera state.
                    frameBuffer = new ScreenRenderTarget(mediaInfo.getEncodingWidth(), mediaInfo.getEncodingHeight());
                    inputTexture = texture;
                    updateFrameBufferSwapper(true);
                    DebugLog.logDebug(logTag,
                            "prepareEncoding(-) (" + texture.width + ", " + texture.height + ")");
                }
                else {
                    DebugLog.logDebug(logTag, "prepareEncoding : initializeEncodingRenderer fail");
                }
            }
        }
        try {
            // Output is drained before the new frame is drawn; any exception is only logged and
            // the frame continues.
            drainEncoder();
        }
        catch (Exception e) {
            DebugLog.logError(this.logTag, Log.getStackTraceString(e));
        }

        // Create backup generic render if one isn't created yet.
        try {
            GlResources backup = backupRenderer;
            if (texture == null) {
                throw new Exception("srcTexture is not inited.");
            }
            // Rebuilt when no texture or program exists yet, or when the size changes; for
            // example, a switch from 1280x720 to 720x1280 input triggers a rebuild.
            if (!(backup.texture != null && backup.programId > 0 && texture.width == backup.viewWidth &&
                    texture.height == backup.viewHeight)) {
                DebugLog.logDebug(logTag, "backupRenderer init");
                backupRenderer.release();

                GlResources renderer = backupRenderer;
                if (texture == null) {
                    throw new Throwable("Init failed. src texture is null");
                }
                int width = texture.width;
                int height = texture.height;
                DebugLog.logDebug(GlResources.TAG,
                        String.format("[BackupRenderer] Init. width: %d, height: %d", width, height));
                // createFramebuffer returns the framebuffer id, stored in textureId, and writes
                // the texture id into textureIds[0], which backs renderer.texture.
                int[] textureIds = new int[1];
                renderer.textureId = TextureHelper.createFramebuffer(width, height, textureIds, true);
                renderer.texture = TextureFactory.createWithTarget(textureIds[0], width, height);
                DebugLog.logDebug(GlResources.TAG,
                        String.format("Texture created: %d, FBO: %d", textureIds[0], renderer.textureId));
                // A compile failure throws; the catch releases the partly built resources and
                // rethrows to the outer catch, which drops the frame.
                try {
                    renderer.vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
                    GLES20.glShaderSource(renderer.vertexShader,
                            "attribute vec2 vPosition;\nattribute vec2 vTexCoord;\nvarying vec2 texCoord;\nvoid main() {\ntexCoord = vTexCoord;\n  gl_Position = vec4 ( vPosition.x, vPosition.y, 0.0, 1.0 );\n}");
                    GLES20.glCompileShader(renderer.vertexShader);
                    int[] compileStatus = new int[1];
                    GLES20.glGetShaderiv(renderer.vertexShader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
                    if (compileStatus[0] == 0) {
                        throw new Exception("VShader compile failed, status: " + compileStatus[0] + ", msg: "
                                + GLES20.glGetShaderInfoLog(renderer.vertexShader));
                    }
                    renderer.fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
                    GLES20.glShaderSource(renderer.fragmentShader,
                            "precision mediump float;\nuniform sampler2D sTexture;\nvarying vec2 texCoord;\nvoid main() {\n  gl_FragColor = texture2D(sTexture,vec2(texCoord.x, texCoord.y));\n}");
                    GLES20.glCompileShader(renderer.fragmentShader);
                    GLES20.glGetShaderiv(renderer.fragmentShader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
                    if (compileStatus[0] == 0) {
                        throw new Exception("FShader compile failed, status: " + compileStatus[0] + ", msg: "
                                + GLES20.glGetShaderInfoLog(renderer.fragmentShader));
                    }
                    renderer.programId = GLES20.glCreateProgram();
                    GLES20.glAttachShader(renderer.programId, renderer.vertexShader);
                    GLES20.glAttachShader(renderer.programId, renderer.fragmentShader);
                    GLES20.glLinkProgram(renderer.programId);
                    DebugLog.logDebug(GlResources.TAG,
                            String.format("Shader compiled, vs: %d, fs: %d, pg: %d", renderer.vertexShader,
                                    renderer.fragmentShader, renderer.programId));
                }
                catch (Throwable t) {
                    renderer.release();
                    throw t;
                }
                // The size is recorded only after the shaders are set up, so a frame whose setup
                // failed does not leave a matching size behind.
                renderer.viewWidth = width;
                renderer.viewHeight = height;
                DebugLog.logDebug(GlResources.TAG, "Init complete.");
            }
        }
        catch (Throwable t) {
            return;
        }

        // Copy the input texture into the backup framebuffer.
        GlResources backup = backupRenderer;
        // Copies the input texture into the backup framebuffer at the backup's size, without
        // flipping.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, backup.textureId);
        GLES20.glViewport(0, 0, backup.viewWidth, backup.viewHeight);
        TextureHelper.drawToFramebuffer(backup.textureId, backup.programId,
                texture.id, /* flipTexture */ false,
                backup.vertexBuffer, backup.texCoordBuffer);

        // Submits the copy commands to the GPU before the encode render below.
        GLES20.glFlush();


        // Start encoding
        GlTexture encodeTexture = backupRenderer.texture;
        // Encoding continues only while started and after setup has recorded an input texture; the
        // backup texture is checked here, while the swapper below draws from inputTexture.
        if (!started || encodeTexture == null || lastInputTexture == null) {
            return;
        }

        // The counter is checked before it is incremented, so with iFrameRequestCount 60 the first
        // request goes out on the 61st frame and then every 60 frames. A failed request is only
        // logged, and the counter resets either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (iFrameRequestCount != 0 && syncCounter >= iFrameRequestCount) {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                try {
                    mediaCodec.setParameters(params);
                }catch (Exception e){
                    DebugLog.logWarning(logTag,"KEY_REQUEST is failed:" + e.getMessage());
                }
                syncCounter = 0;
            }
        }
        // Also incremented on SDK levels without the request, and for frames that the flip wait
        // below skips.
        syncCounter++;

        // Update frame buffer swapper by given arguments.
        if (frameBuffer != null && frameBufferSwapper != null) {
            // With flipFrameCount starting at 0, three frames return early (counts 0, 1, 2); the
            // fourth rebuilds the swapper, clears the flag and draws.
            if (flipPending) {
                if (flipFrameCount <= 2) {
                    flipFrameCount++;
                    return;
                }
                else {
                    updateFrameBufferSwapper(false);
                    flipPending = false;
                    flipFrameCount = 0;
                }
            }

            // Render using frame buffer swapper.
            try {
                // Counted before drawing, so frames whose draw throws are included. The swapper
                // draws inputTexture into frameBuffer, and encodeRenderCore then renders with the
                // EGL context whose window is the codec's input surface.
                frameSource.videoEncodedCount++;
                frameBufferSwapper.draw();
                encodeRenderCore.render();
            }
            catch (Exception e) {
                DebugLog.logWarning(logTag,
                        "frameBufferSwapper textureId:" + lastInputTexture.id.intValue());
                e.printStackTrace();
            }
        }
    }


    /**
     * Codec timestamp of the first buffer delivered this session; 0 means none has been seen yet.
     */
    private long firstPresentationTimeUs;

    /**
     * Pulls every ready output buffer without blocking (timeout 0) and passes each to the
     * listener. It returns true on the first negative status, and false only when there is no
     * codec, it is not started, or the output buffer array cannot be read.
     */
    private boolean drainEncoder()
    {
        if (this.mediaCodec == null) {
            DebugLog.logError(this.logTag, "consumeQueue(-) mediaCodec == null");
            return false;
        }
        else if (!this.started) {
            DebugLog.logError(this.logTag, "consumeQueue(-) isStarted == false");
            return false;
        }
        ByteBuffer[] outBuffers = null;
        try {
            outBuffers = this.mediaCodec.getOutputBuffers();
        }
        catch (Exception e) {
            DebugLog.logError(this.logTag, Log.getStackTraceString(e));
        }

        if (outBuffers == null) {
            DebugLog.logError(this.logTag, "consumeQueue(-) outBuffers == null");
            return false;
        }

        while (true) {
            boolean handled = false;

            int status = this.mediaCodec.dequeueOutputBuffer(this.bufferInfo, 0L);
            if (status < 0) {
                if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return true;
                }
                if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    DebugLog.logDebug(this.logTag, "dequeueOutputBuffer result: INFO_OUTPUT_BUFFERS_CHANGED");
                    // The refreshed array is only local and the method returns at once; the next
                    // call fetches the array again at the top.
                    outBuffers = this.mediaCodec.getOutputBuffers();
                    return true;
                }
                // The new format is reported once through onFormatChanged, before any encoded data
                // for it.
                if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    this.outputFormat = this.mediaCodec.getOutputFormat();
                    if (this.listener != null) {
                        this.listener.onFormatChanged(this.collaboMode, this.outputFormat);
                    }
                    DebugLog.logDebug(this.logTag, "encoder output format changed: " + this.outputFormat);
                    return true;
                }
                if (status < 0) {
                    DebugLog.logWarning(this.logTag, "unexpected result from encoder.dequeueOutputBuffer: " + status);
                }
                return true;
            }

            // Counted for every dequeued buffer, including one whose array slot turns out to be
            // null.
            frameSource.encodedFrameCount++;

            ByteBuffer outBuffer = outBuffers[status];
            if (outBuffer == null) {
                DebugLog.logError(this.logTag, "outBuffers is null index:" + status);

                return true;
            }
            // Limits the buffer view to the bytes this output holds: from offset up to offset plus
            // size.
            outBuffer.position(this.bufferInfo.offset);
            outBuffer.limit(this.bufferInfo.offset + this.bufferInfo.size);
            if (this.listener != null) {
                // Times are rebased on the first buffer, shifted by timeOffsetUs and clamped to be
                // non-decreasing. For example, with an offset of 0, codec times 5000000 then
                // 5033333 become 0 then 33333. Times are only rewritten while a listener is set.
                if (firstPresentationTimeUs == 0) {
                    firstPresentationTimeUs = bufferInfo.presentationTimeUs;
                }
                if (bufferInfo.presentationTimeUs != 0) {
                    bufferInfo.presentationTimeUs -= firstPresentationTimeUs;
                }
                bufferInfo.presentationTimeUs += timeOffsetUs;
                bufferInfo.presentationTimeUs = Math.max(lastPresentationTimeUs,
                        bufferInfo.presentationTimeUs);
                lastPresentationTimeUs = bufferInfo.presentationTimeUs;


                this.listener.onOutputBuffer(this.collaboMode, outBuffer, this.bufferInfo);

                // Reset the position after the listener has read the buffer.
                outBuffer.position(this.bufferInfo.offset);
            }
            // Each dequeued index goes back to the codec; handled stays false, so the buffer is
            // returned without rendering.
            this.mediaCodec.releaseOutputBuffer(status, handled);
            // End of stream ends the loop, and the method then returns true like the other exits.
            if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                DebugLog.logWarning(this.logTag, "reached end of stream unexpectedly");
                break;
            }
        }

        return true;

    }


    /**
     * Records the new bitrate in mediaInfo and, on KitKat and later, sends it to the running
     * codec; on older versions only mediaInfo changes. Exceptions from setParameters are not
     * caught here, unlike the sync-frame request in encodeFrame.
     */
    @Override
    @Keep public synchronized void changeBitrate(int bitrate)
    {
        DebugLog.logError(this.logTag, "changeBitrate(+)");
        if (mediaCodec == null) {
            DebugLog.logError(this.logTag, "changeBitrate(-) mediaCodec is null ");
            return;
        }

        if (!started) {
            DebugLog.logError(this.logTag, "changeBitrate(-) not started");
            return;
        }

        mediaInfo.setVideoBitrate(bitrate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DebugLog.logDebug(this.logTag, "changeBitrate(use bundle) sdkVer:" + Build.VERSION.SDK_INT + " bitrate:" + bitrate);
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);

            mediaCodec.setParameters(params);
        }
        DebugLog.logError(this.logTag, "changeBitrate(-)");
    }


    /**
     * The stats object is shared with the caller. The EGL renderer handle and backup GL resources
     * are allocated once here and reused across start and stop cycles.
     */
    public VideoTextureEncoder(EncoderStats frameSource, boolean collaboMode)
    {
        this.collaboMode = collaboMode;
        encodeRenderCore = new EglRendererHandle();
        backupRenderer = new GlResources();
        this.frameSource = frameSource;
        firstPresentationTimeUs = 0;
    }

    protected EncoderStats frameSource;

    /**
     * Started by start() and stopped by stop().
     */
    private SnapshotTimer frameClock = new SnapshotTimer();

    private EglRendererHandle encodeRenderCore;
    private GlTexture lastInputTexture;
    private int bitrate;
    private int colorFormat = 0;
    /**
     * EGL context of the camera render engine, read in start() and passed as the share context
     * when the encoder's window context is created.
     */
    private long eglContextHandle;


    /**
     * Needs cameraEffectService set, since it is read without a null check. Mirroring is on only
     * when the camera is open and front-facing. Rotation is 360 minus the camera orientation in
     * portrait (90 gives 270). In landscape with the camera open it is orientation minus 90 for
     * the front camera (270 gives 180) and (90 + orientation) % 360 for the back camera (90 gives
     * 180); otherwise it is 0.
     */
    private void updateFrameBufferSwapper(boolean force)
    {
        boolean flip = false;
        if ((cameraEffectService.isCameraOpened()) && cameraEffectService.cameraState.frontFacing) {
            flip = true;
        }
        boolean flag = cameraEffectService.isCameraOpened();
        int actualRotation = cameraEffectService.getCameraInfo().cameraOrientation;
        int rotation = 0;
        if (!this.mediaInfo.isUsedLandscapeMode()) {
            rotation = 360 - actualRotation;
        }
        else if (flag) {
            if (cameraEffectService.cameraState.frontFacing) {
                rotation = actualRotation - 90;
            }
            else {
                rotation = (90 + actualRotation) % 360;
            }
        }
        // Without force and with an unchanged mirror state, only a changed rotation is applied,
        // normalized, to the existing swapper; otherwise a new swapper is built from inputTexture
        // and frameBuffer.
        if (!force && flipped == flip) {
            if (currentRotation != rotation) {
                DebugLog.logDebug(logTag, "setFrameBufferSwapper, rotation:" + rotation);
                currentRotation = rotation;
                frameBufferSwapper.rotation = MathUtils.normalizeDegrees(rotation);
                frameBufferSwapper.applyRotation();
            }
        }
        else {
            DebugLog.logDebug(logTag, "setFrameBufferSwapper, flip:" + flip + " rotation:" + rotation);
            flipped = flip;
            currentRotation = rotation;
            frameBufferSwapper = new FrameBufferSwapper(
                    inputTexture, frameBuffer,
                    null, 0, rotation, true, flipped);
        }
    }


    /**
     * Releases any earlier encoder context, then creates a window context on the given surface
     * that shares eglContextHandle, and makes it current. Returns false for a null surface or any
     * failure, so encodeFrame then skips creating the frame buffer and swapper.
     */
    private boolean initializeEncodingRenderer(Surface surface)
    {
        try {
            if (encodeRenderCore.contextCreated) {
                encodeRenderCore.release();
            }
            if (surface != null) {
                EglRendererHandle renderer = encodeRenderCore;
                EglRendererHandle originalRenderer = encodeRenderCore;
                long contextHandle = eglContextHandle;

                renderer.ensureCreated();

                renderer.glVersion = originalRenderer.glVersion;
                renderer.glEsVersionBit = originalRenderer.glEsVersionBit;
                renderer.initAttempted = true;

                // Share the EGL context of the camera render engine with the encoder surface.
                if (EGLRendererJNI.createWithWindowContext(
                        renderer.handle,
                        surface,
                        renderer.glVersion,
                        renderer.glEsVersionBit,
                        true,
                        contextHandle
                )) {
                    // contextCreated guards the release calls here and in stop().
                    renderer.contextCreated = true;
                }
                else {
                    throw new Exception("Could not createWithSurface EGLRenderer. glVersion: " +
                            renderer.glVersion + " glEsVersionBit: " + renderer.glEsVersionBit);
                }

                DebugLog.logDebug(logTag, "encodingRenderer available:" + encodeRenderCore.contextCreated);

                encodeRenderCore.makeCurrent();
                return true;
            }
        }
        catch (Throwable t) {
            // Any failure leaves the encoding renderer unavailable.
        }

        return false;
    }

}
