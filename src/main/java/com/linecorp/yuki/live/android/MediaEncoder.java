/*
 * Wraps an Android MediaCodec H.264 or AAC encoder behind one handler thread: prepare, start, stop
 * and the encode overloads post numbered messages to EncoderHandler, which runs startEncoding,
 * stopEncoding, encodeVideoFrame and queueFrame on that thread. Video arrives as GL textures that
 * encode copies into a BackupRenderer texture. That copy then reaches the codec either through an
 * input surface via a FrameBufferSwapper, or by glReadPixels into a queue for a polling thread;
 * screen capture instead feeds a virtual display into the input surface. consumeQueue2 drains
 * encoded output, rebases timestamps onto baseTimestampUs so they never decrease, and hands
 * buffers and format changes to the Listener. prepare must run before start, since it stores the
 * MediaInfo that createEncoder and configureCodec read, and encoderLock keeps GL objects from
 * being released during a draw.
 */
package com.linecorp.yuki.live.android;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.Keep;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.linecorp.opengl.EglRenderer;
import com.linecorp.opengl.FrameBuffer;
import com.linecorp.opengl.Texture;
import com.linecorp.opengl.TextureFactory;
import com.linecorp.opengl.framebuffer.FrameBufferSwapper;
import com.linecorp.opengl.jni.EGLRendererJNI;
import com.linecorp.yuki.camera.effect.android.util.clock.PresentationClock;
import com.linecorp.yuki.content.android.util.DeviceInfo;
import com.linecorp.yuki.effect.android.util.JsonHelper;
import com.linecorp.yuki.live.android.audio.AudioFrame;
import com.linecorp.yuki.live.android.encoder.BackupRenderer;
import com.linecorp.yuki.live.android.encoder.EncodeStatistics;
import com.linecorp.yuki.live.android.encoder.FrameRateLimiter;
import com.linecorp.yuki.live.android.gl.util.TextureDrawer;
import com.linecorp.yuki.live.android.model.MediaInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.linecorp.yuki.sensetime.util.YukiLog.d;
import static com.linecorp.yuki.sensetime.util.YukiLog.e;
import static com.linecorp.yuki.sensetime.util.YukiLog.i;
import static com.linecorp.yuki.sensetime.util.YukiLog.w;

public class MediaEncoder {

    /**
     * Log tag chosen in the constructor from the media kind; EncoderHandler also uses it when
     * logging exceptions.
     */
    public final String tag;
    /**
     * Guards the BackupRenderer, renderCore, frameBuffer and frameBufferSwapper, which encode
     * touches on the caller's thread while stopEncoding and encodeVideoFrame touch them on the
     * handler thread.
     */
    private Object encoderLock;

    /**
     * Fixed at construction; selects H.264 versus AAC in createEncoder and which bitrate message 2
     * stores.
     */
    private final boolean isVideo;
    private String configName;

    /**
     * Offscreen copy target that encode rebuilds whenever the incoming texture size changes; its
     * output texture is what message 5 carries to the handler thread.
     */
    private BackupRenderer backupRenderer;
    /**
     * Replaced by prepare together with handlerThread; each public entry posts to whichever
     * handler is current at the time of the call.
     */
    EncoderHandler handler;
    private HandlerThread handlerThread;
    private CameraSession cameraSession;
    /**
     * EGL context bound to the codec input surface; rebuilt by initializeEncodingRenderer and
     * released under encoderLock in stopEncoding.
     */
    private EglRenderer renderCore;

    /**
     * Set only by message 2, so it stays null until prepare's message has been handled on the
     * handler thread.
     */
    private MediaInfo mediaInfo;

    /**
     * Reused for every dequeued output buffer, so the object passed to onFrameEncoded is
     * overwritten by the next drain.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mediaCodec;
    private MediaCodecInfo codecInfo;
    /**
     * Latest format reported by the codec, cached by consumeQueue2 when the format changes.
     */
    private MediaFormat outputFormat;
    /**
     * Profile and level picked in createEncoder, or null when the codec lists no match;
     * startEncoding then falls back to Baseline level 3.
     */
    private Pair<Integer, Integer> profileLevel;
    /**
     * Created by configureCodec only in input-surface mode; renderCore draws into it, and so does
     * the virtual display during screen capture.
     */
    private Surface inputSurface;
    /**
     * Started with the codec and stopped in stopEncoding; encodeFromVideoBuffer turns its elapsed
     * nanoseconds into microsecond timestamps.
     */
    private PresentationClock clock = new PresentationClock();

    /**
     * Size of the frames being encoded: the source texture size in the input-surface path, or the
     * portrait camera preview size in the pixel-read path.
     */
    int frameWidth;
    int frameHeight;
    // Color format used for buffer input
    int colorFormat = 0;

    /**
     * Set only when stopping a screen-capture session; message 1 skips draining while it is true.
     */
    AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Written on the handler thread by startEncoding and stopEncoding and read by queueFrame,
     * consumeQueue2, changeBitrate and the handler, so output is drained only between a successful
     * start and the next stop.
     */
    public boolean started = false;

    // Ensures timestamp monotonically increasing.
    private long lastTimestampUs = 0;

    /**
     * Turned on by setMediaProjection and never turned off in this class; while on,
     * encodeVideoFrame ignores textures and the codec is fed from the virtual display.
     */
    private boolean useScreenCapture = false;
    /**
     * Created once per capture in startEncoding and released in stopEncoding; while it exists,
     * startEncoding returns at once.
     */
    private VirtualDisplay virtualDisplay;
    private MediaProjection mediaProjection;
    /**
     * Passed unchanged to every Listener callback so one listener can tell streams apart.
     */
    public boolean collabo = false;

    private Listener listener;
    /**
     * Input surface encoding
     */
    private boolean useInputSurface = false;
    /**
     * Last texture handed to encodeVideoFrame; a different texture id triggers rebuilding the
     * encoding renderer and frame buffers.
     */
    private Texture sourceFrame;
    private FrameBuffer frameBuffer;
    private FrameBufferSwapper frameBufferSwapper;

    /**
     * Read pixel encoding
     */
    private IntBuffer pixelBuffer;
    ByteBuffer rgbaBuffer;
    Thread pixelPollingThread;
    Object pollingLock = new Object();
    /**
     * Hand-off between encodeVideoFrame, which adds one copied frame per call, and the thread held
     * in pixelPollingThread; stopEncoding clears it only after that thread has been joined.
     */
    ConcurrentLinkedQueue<IntBuffer> pixelQueue = new ConcurrentLinkedQueue<>();

    //Encoder width/height
    public int width = 0;
    /**
     * Read by configureCodec only when input surfaces are off, so the caller must set both before
     * start in that mode; otherwise MediaInfo's encoding size is used.
     */
    public int height = 0;

    /**
     * Offset in microseconds added to every output timestamp after the first output's time is
     * subtracted; stopEncoding resets it to 0.
     */
    public long baseTimestampUs;
    //last presentation time
    public long lastPresentationTimeUs;
    /**
     * Captured by message 2 from MediaInfo; startEncoding writes it back into MediaInfo before
     * configuring, so it is the bitrate each start uses.
     */
    private int bitrate;

    /**
     * Optional; while null, encode(Texture) never drops frames for rate.
     */
    public FrameRateLimiter frameRateLimiter = null;
    public EncodeStatistics encodeStats;
    /**
     * Frames between forced sync frames, computed in configureCodec; 0 disables the request.
     */
    private int iFrameRequestCount = 0;
    private int framesSinceIFrame = 0;
    /**
     * Timestamp of the first audio sample queued after a start; consumeQueue2 compares output
     * times against it to find the first real audio output.
     */
    private long audioStartTimeUs = 0;

    /**
     * Timestamp of the first output frame, subtracted from later ones; 0 means not yet known, and
     * stopEncoding resets it.
     */
    long startTimeUs;

    /**
     * Starts a handler thread at once so messages can be posted before prepare, though prepare
     * replaces that thread and drops anything still queued on it.
     */
    public MediaEncoder(CameraSession cameraSession, String configName, boolean video, boolean collabo) {
        this.cameraSession = cameraSession;
        isVideo = video;
        this.collabo = collabo;
        encoderLock = new Object();

        tag = isVideo ? "MediaEncoder_VIDEO" : "MediaEncoder_AUDIO";
        d(tag, "MediaEncoder ctor video == " + isVideo);

        handlerThread = new HandlerThread("MediaEncoder");
        // thread for handle callback from caller
        handlerThread.start();
        // handler for thread handler callbacks
        handler = new EncoderHandler(handlerThread.getLooper(), this);

        renderCore = new EglRenderer();
        backupRenderer = new BackupRenderer();

        this.configName = configName;
        encodeStats = new EncodeStatistics(configName);
        startTimeUs = 0L;
    }

    @Keep
    public interface Listener {
        /**
         * Position and limit are set to the encoded payload, and the buffer goes back to the codec
         * as soon as this returns, so its bytes must be used or copied during the call.
         */
        void onFrameEncoded(boolean isCollabo, boolean isVideo, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

        void onEncoderOutputFormatChanged(boolean isCollabo, boolean isVideo, MediaFormat mediaFormat);

        /**
         * Called after every drain of a video encoder, even when nothing was dequeued.
         */
        void onVideoQueueConsumed();
    }

    @Keep
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Keep
    public void initialize(String mediaInfoJson) {
        d(tag, "initialize:" + mediaInfoJson);
        MediaInfo info = JsonHelper.fromJson(mediaInfoJson, MediaInfo.class);
        prepare(info);
    }

    /**
     * Tears down the current handler thread first, discarding any pending start, stop or frame
     * messages, and waits up to 300 ms for it to end. It then posts message 2 to a fresh thread so
     * the new MediaInfo is stored before any later start message runs.
     */
    public final synchronized void prepare(MediaInfo mediaInfo) {
        if (handlerThread != null && handler != null) {
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
            handlerThread.interrupt();
            try {
                handlerThread.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        handlerThread = new HandlerThread(MediaEncoder.class.getName());
        // thread for handle callback from caller
        handlerThread.start();
        // handler for thread handler callbacks
        handler = new EncoderHandler(handlerThread.getLooper(), this);

        Message msg = handler.obtainMessage(2, mediaInfo);
        msg.sendToTarget();
    }

    /**
     * Every encoder operation runs here one message at a time, so startEncoding, stopEncoding,
     * encodeVideoFrame and queueFrame never overlap on this thread.
     */
    final class EncoderHandler extends Handler {
        private WeakReference<MediaEncoder> encoderRef;
        private Object lock;

        public EncoderHandler(Looper looper, MediaEncoder ref) {
            super(looper);

            encoderRef = new WeakReference<>(ref);
            lock = new Object();
        }

        @Override
        public final void handleMessage(Message msg) {
            MediaEncoder encoder = encoderRef.get();
            if (encoder == null) {
                return;
            }

            // Recorded before dispatch, so the statistics show the last message taken even if its
            // work never finishes.
            encodeStats.lastMessage = msg.what;
            switch (msg.what) {
                case 0: // drain encoder output
                    // The handler-local lock serialises the two drain cases; codec exceptions are
                    // logged instead of escaping the looper.
                    synchronized (lock) {
                        if (encoder.started) {
                            try {
                                encoder.consumeQueue2();
                            } catch (Exception e) {
                                e(encoder.tag, Log.getStackTraceString(e));
                            }
                        }
                    }
                    break;
                case 1: { // drain encoder output unless stopped
                    synchronized (lock) {
                        if (encoder.started) {
                            try {
                                if (encoder.stopped.get() == false) {
                                    encoder.consumeQueue2();
                                }
                            } catch (Exception e) {
                                e(encoder.tag, Log.getStackTraceString(e));
                            }
                        }
                    }
                    break;
                }
                case 2: { // prepare
                    //최신의 미디어 인포 저장.
                    encoder.mediaInfo = (MediaInfo) msg.obj;

                    //오디오와 비디오에 비트레이트 설정.
                    if (!encoder.isVideo) {
                        encoder.bitrate = encoder.mediaInfo.getAudioBitrate();
                    } else {
                        encoder.bitrate = encoder.mediaInfo.getVideoBitrate();
                    }
                    break;
                }
                case 3: { // start
                    encoder.startEncoding();
                    break;
                }
                case 4: { // stop
                    encoder.stopEncoding();
                    break;
                }
                case 5: { // encode video frame
                    // Normally the backup renderer's output texture, posted by encode.
                    Texture frame = (Texture) msg.obj;
                    encoder.encodeVideoFrame(frame);
                    break;
                }
                case 6: { // queue audio frame
                    AudioFrame audioFrame = (AudioFrame) msg.obj;
                    // Bytes and timestamp are queued as they are; audio gets no conversion.
                    encoder.queueFrame(audioFrame.data, audioFrame.timestampUs);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Mediacodec lifecycle event message
     * (1) prepare
     * (2) start
     * (3) queue frame
     * (4) consume outputs
     * (5) stop
     */
    private boolean createEncoder() {
        // stopEncoding releases and nulls the codec, so each start after a stop builds a new one
        // here.
        if (mediaCodec != null) {
            return true;
        }
        // 비디오 코덱 생성.
        if (isVideo) {
            MediaCodecInfo mediaCodecInfo = null;

            int numCodecs = MediaCodecList.getCodecCount();
            // The scan stops at the first encoder listing video/avc, so list order decides whose
            // capabilities are inspected below.
            for (int i = 0; i < numCodecs && mediaCodecInfo == null; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (!info.isEncoder()) {
                    continue;
                }

                String[] types = info.getSupportedTypes();
                boolean found = false;

                for (int j = 0; j < types.length && !found; j++) {
                    if (types[j].equalsIgnoreCase("video/avc")) {   //h.264
                        d(tag, String.format("mediaCodec %s types: %s", info.getName(), types[j]));

                        mediaCodecInfo = info;
                        found = true;
                    }
                }
            }
            codecInfo = mediaCodecInfo;
            MediaCodecInfo codec = mediaCodecInfo;
            if (codec == null) {
                e(tag, "findVideoEncoder null");
                return false;
            }

            try {
                // color Format
                MediaCodecInfo.CodecCapabilities capabilities = codec.getCapabilitiesForType("video/avc");
                int colorFormat = 0;
                for (int i = 0; i < capabilities.colorFormats.length; i++) {
                    int format = capabilities.colorFormats[i];
                    // Only YUV420Planar and YUV420SemiPlanar are considered, and the highest one
                    // wins, so SemiPlanar is preferred when both are offered. If none match,
                    // colorFormat stays 0, and the buffer conversion path then throws.
                    if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                        if (format > colorFormat) {
                            colorFormat = format;
                        }
                    }
                }
                i(tag, String.format("mediaCodec %s choose color format 0x%x(%d)", codec.getName(), colorFormat, colorFormat));
                this.colorFormat = colorFormat;

                // color Profile
                int maxProfile = -1;
                int maxLevel = -1;
                // Levels of the requested profile are accepted in the order the codec lists them
                // until one exceeds the cap after a first match: 3.1 for Main or Baseline, 4 for
                // High, and High never accepts level 5 or above. A High list of 3.1, 4, 4.1 yields
                // 4; a Baseline list starting at 4 still takes 4, since the cap applies only after
                // a first choice.
                MediaCodecInfo.CodecCapabilities profileCapabilities = codec.getCapabilitiesForType("video/avc");
                for (int i = 0; i < profileCapabilities.profileLevels.length; i++) {
                    MediaCodecInfo.CodecProfileLevel pl = profileCapabilities.profileLevels[i];

                    // MediaInfo flags are checked in order Main, then Baseline, with High used
                    // when neither is set.
                    if (mediaInfo.isUsedMainProfile()) {
                        if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
                            d(tag, String.format("mMediaCodec: %s AVCProfileBaseline level: %d", codec.getName(), pl.level));
                            if (maxProfile >= 0 && pl.level > MediaCodecInfo.CodecProfileLevel.AVCLevel31) {
                                break;
                            }

                            maxProfile = pl.profile;
                            maxLevel = pl.level;
                        }
                    } else if (mediaInfo.isUsedBaselineProfile()) {
                        if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
                            i(tag, String.format("mMediaCodec %s AVCProfileBaseline level %d", codec.getName(), pl.level));
                            if (maxProfile >= 0 && pl.level > MediaCodecInfo.CodecProfileLevel.AVCLevel31) {
                                break;
                            }

                            maxProfile = pl.profile;
                            maxLevel = pl.level;
                        }
                    } else {
                        if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                            i(tag, String.format("mMediaCodec %s AVCProfileHigh level %d", codec.getName(), pl.level));
                            if ((maxProfile >= 0 && pl.level > MediaCodecInfo.CodecProfileLevel.AVCLevel4)
                                    || (pl.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel5)) {
                                break;
                            }

                            maxProfile = pl.profile;
                            maxLevel = pl.level;
                        }
                    }
                }

                if (maxProfile >= 0) {
                    i(tag, String.format("mMediaCodec %s choose profile 0x%x level 0x%x", codec.getName(), maxProfile, maxLevel));
                    profileLevel = new Pair<Integer, Integer>(maxProfile, maxLevel);
                } else {
                    profileLevel = null;
                }

                // The codec is created by MIME type; codecInfo and profileLevel only shape the
                // format passed to configure later.
                mediaCodec = MediaCodec.createEncoderByType("video/avc");
            } catch (IOException e) {
                e(tag, "create mediaCodec failed" + "\n" + Log.getStackTraceString(e));
                return false;
            } catch (IllegalArgumentException e) {
                e(tag, "IllegalArgument: create mediaCodec failed: " + Log.getStackTraceString(e));
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e(tag, "Exception: create mediacCodec failed: " + Log.getStackTraceString(e));
                e.printStackTrace();
                return false;
            }
        } else {
            // For audio only the presence of an AAC encoder is checked; the codec is likewise
            // created by MIME type.
            codecInfo = findAudioEncoder();
            MediaCodecInfo codec = codecInfo;
            if (codec == null) {
                e(tag, "findAudioEncoder null");
                return false;
            }
            try {
                mediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            } catch (IOException e) {
                e(tag, "create mediaCodec failed" + "\n" + Log.getStackTraceString(e));
                return false;
            }
        }
        return true;

    }

    /**
     * Transmit start message to Encoder.
     */
    @Keep
    public synchronized void start() {
        Message msg = handler.obtainMessage(3, null);
        msg.sendToTarget();
    }

    private synchronized void startEncoding() {
        d(tag, "start(+)");

        // A running screen capture is left as it is.
        if (useScreenCapture && virtualDisplay != null) {
            return;
        }

        // Restarting goes through a full stopEncoding, which releases the codec and GL objects, so
        // createEncoder below builds fresh ones.
        if (started) {
            d(tag, "start(-) Since the MediaCodec was already started, stop and start it again.");
            stopEncoding();
        }

        // Cleared so the monotonic clamp in consumeQueue2 starts over for the new session.
        lastTimestampUs = 0;

        //인코더 생성후 config 로 설정하는 작업을 진행.
        if (!createEncoder()) {
            d(tag, "start(-) createEncoder failed");
            return;
        }
        if (!isVideo) { // Audio

            // Writes the bitrate stored by prepare back into MediaInfo; changeBitrate updates only
            // MediaInfo, so a restart configures with the value from prepare.
            mediaInfo.setAudioBitrate(bitrate);

            MediaFormat inputFormat;

            // Sample rate and channel count come from MediaInfo, encoded as AAC-LC at MediaInfo's
            // bitrate.
            inputFormat = MediaFormat.createAudioFormat("audio/mp4a-latm",
                    (int) mediaInfo.getAudioSampleRate(),
                    mediaInfo.getAudioChannel());

            inputFormat.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo.getAudioBitrate());
            inputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
            inputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            mediaCodec.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } else {    // Video

            mediaInfo.setVideoBitrate(bitrate);

            // Baseline level 3 is the fallback whenever a preferred pair is missing or rejected.
            Pair<Integer, Integer> default_pair = Pair.create(MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline, MediaCodecInfo.CodecProfileLevel.AVCLevel3);

            if (profileLevel == null) {
                profileLevel = default_pair;
            }

            // Tries the chosen pair, then Baseline 3, then a null pair, which configureCodec also
            // maps to Baseline 3; the loop stops at the first configure that does not throw.
            List<Pair<Integer, Integer>> config_list = Arrays.asList(profileLevel, default_pair, null);

            for (Pair<Integer, Integer> config_pair : config_list) {
                if (true == configureCodec(config_pair)) {
                    break;
                }
            }
        }
        if (mediaCodec == null) {
            d(tag, "start(-) mediaCodec is null");
        } else {
            mediaCodec.start();
            // started turns true only after the codec starts, which lets drains, queueFrame and
            // changeBitrate proceed.
            this.started = true;
            clock.start();

            if (useScreenCapture) {
                // Screen capture needs the input surface made by configureCodec, so it works only
                // when DeviceInfo enables input-surface encoding; otherwise this throws.
                if (mediaInfo == null || inputSurface == null) {
                    throw new IllegalStateException();
                }

                if (this.virtualDisplay == null) {
                    // The display is sized to the encoding size and renders straight into the
                    // codec input surface; a dpi of 0 is replaced by 1.
                    this.virtualDisplay = this.mediaProjection.createVirtualDisplay(
                            tag + "-display",
                            mediaInfo.getEncodingWidth(), mediaInfo.getEncodingHeight(), mediaInfo.getDpi() != 0 ? mediaInfo.getDpi() : 1,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                            this.inputSurface,
                            null,
                            null);
                }

                // A separate thread is started with this encoder for the capture session.
                new Thread(new MediaEncoderClosure(this)).start();

                new StringBuilder("created virtual display: ").append(this.virtualDisplay);
            }
            d(tag, "start(-)");
        }
    }

    @Keep
    public synchronized void stop() {
        Message msg = handler.obtainMessage(4, null);
        msg.sendToTarget();
    }

    /**
     * Order matters: started goes false first so drains and queueFrame bail out, the polling
     * thread is joined before its queue is cleared, GL objects are released under encoderLock so
     * encode cannot draw with them, and the codec is stopped and released last.
     */
    private void stopEncoding() {
        d(tag, "stop(+)");

        started = false;
        // Zeroing the start times makes the next session rebase timestamps from its own first
        // output.
        startTimeUs = 0;
        audioStartTimeUs = 0;
        baseTimestampUs = 0;

        //collabo release
        if (useScreenCapture) {
            // Marks capture as stopped so message 1 no longer drains, then releases the display
            // and projection; setMediaProjection must be called again before another capture.
            this.stopped.set(true);

            if (this.virtualDisplay != null) {
                this.virtualDisplay.release();
                this.virtualDisplay = null;
            }

            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        }
        d(tag, "releaseGL()");

        sourceFrame = null;

        // Waits for the polling thread to exit; if this thread is interrupted while waiting, it
        // interrupts the polling thread again and moves on.
        if (pixelPollingThread != null) {
            pixelPollingThread.interrupt();
            try {
                pixelPollingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                pixelPollingThread.interrupt();
            }
            pixelPollingThread = null;
            d(tag, "stopReadPixelPollingWorker()" + " read pixel polling worker = null");
        }
        pixelQueue.clear();

        synchronized (encoderLock) {
            encodeStats.setCaller(getCallerMethodName());
            if (isVideo) {
                //최종 버퍼 버리는 renderer 해제.
                backupRenderer.release();
            }

            if (renderCore != null && renderCore.initialized) {
                d(tag, "Releasing encode render core.");
                renderCore.release();
            }

            if (frameBufferSwapper != null) {
                d(tag, "Releasing frame buffer swapper.");
                frameBufferSwapper.release();
                frameBufferSwapper = null;
            }

            if (frameBuffer != null) {
                d(tag, "Releasing frame buffer");
                frameBuffer.release();
                frameBuffer = null;
            }
        }

        // Released after renderCore, which draws into it.
        if (inputSurface != null) {
            d(tag, "[GLObjects] ME input surface is released.");
            inputSurface.release();
            inputSurface = null;
        }
        d(tag, "releaseGL ends.");


        clock.stop();
        //clear Media
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }

        d(tag, "stop(-)");
    }

    @Keep
    public void encode(AudioFrame audioFrame) {
        encodeStats.encodeCount++;
        Message msg = handler.obtainMessage(6, audioFrame);
        msg.sendToTarget();
    }

    @Keep
    public boolean encode(Texture srcTexture) {
        encodeStats.encodeCount++;

        if (srcTexture == null) {
            return false;
        }

        // Limiting acts only when the limiter is enabled, has an fps counter and measured fps is
        // at least 2 above target.
        if (frameRateLimiter != null) {
            FrameRateLimiter limiter = frameRateLimiter;
            boolean skip;
            if (!limiter.enabled) {
                skip = false;
            } else if (limiter.fpsCounter == null) {
                skip = false;
            } else {
                long now = System.currentTimeMillis();
                int currentFps = limiter.fpsCounter.fps;
                if (currentFps >= limiter.targetFps && currentFps - limiter.targetFps >= 2) {
                    // Example: targetFps 15, frameIntervalMs 66 and 500 ms into the window give 7
                    // expected frames, so an 8th accepted frame is over and is skipped. Otherwise
                    // frames are accepted up to targetFps per window, and the window restarts once
                    // 1000 ms have passed.
                    int expectedFrames = (int) (now - limiter.windowStartMs) / (int) limiter.frameIntervalMs;
                    if (limiter.frameCount > expectedFrames) {
                        skip = true;
                    } else {
                        skip = limiter.frameCount >= limiter.targetFps;
                        if (!skip) {
                            limiter.frameCount++;
                        }
                        if (now - limiter.windowStartMs >= 1000L) {
                            limiter.frameCount = 0;
                            limiter.windowStartMs = now;
                        }
                    }
                } else {
                    skip = false;
                }
            }
            if (skip) {
                encodeStats.skipCount++;
                return false;
            }
        }

        // Same lock as stopEncoding, so the backup renderer and GL state are not released halfway
        // through a draw.
        synchronized (encoderLock) {
            encodeStats.setCaller(getCallerMethodName());
            try {
                BackupRenderer current = backupRenderer;
                if (srcTexture == null) {
                    throw new Exception("srcTexture is not inited.");
                }
                // 잘못된 resolution 들어왔을 떄 backup renderer 를 다시 초기화.
                if (!(current.eglRenderer != null && current.outputTexture != null && current.program > 0
                        && srcTexture.width == current.width && srcTexture.height == current.height)) {
                    backupRenderer.release();
                    BackupRenderer backup = backupRenderer;
                    EglRenderer sharedRenderer = cameraSession.getSharedRenderer();
                    if (srcTexture == null || sharedRenderer == null) {
                        throw new Throwable("Init failed. src texture is null");
                    }
                    int textureWidth = srcTexture.width;
                    int textureHeight = srcTexture.height;
                    d(BackupRenderer.TAG, String.format("[BackupRenderer] Init. width: %d, height: %d", textureWidth, textureHeight));
                    // The offscreen context has the texture's size and is created with the camera
                    // session's shared renderer handle and its GL version settings.
                    backup.eglRenderer = new EglRenderer();
                    EglRenderer pixelBufferRenderer = backup.eglRenderer;
                    pixelBufferRenderer.reset();
                    pixelBufferRenderer.glVersion = sharedRenderer.glVersion;
                    pixelBufferRenderer.glEsVersionBit = sharedRenderer.glEsVersionBit;
                    pixelBufferRenderer.offscreen = true;
                    if (!EGLRendererJNI.createWithPixelBuffer(pixelBufferRenderer.nativeHandle, textureWidth, textureHeight,
                            pixelBufferRenderer.glVersion, pixelBufferRenderer.glEsVersionBit, true, sharedRenderer.nativeHandle)) {
                        throw new Exception("Could not createWithPixelBuffer EGLRenderer. glVersion: " + pixelBufferRenderer.glVersion
                                + " glEsVersionBit: " + pixelBufferRenderer.glEsVersionBit);
                    }
                    pixelBufferRenderer.initialized = true;
                    backup.eglRenderer.makeCurrent();
                    int[] textureIds = new int[1];
                    // One texture is made with the framebuffer; its id becomes outputTexture, the
                    // texture sent to the handler.
                    backup.framebuffer = TextureDrawer.createFramebuffer(textureWidth, textureHeight, textureIds, true);
                    backup.outputTexture = TextureFactory.create(textureIds[0], textureWidth, textureHeight);
                    d(BackupRenderer.TAG, String.format("Texture created: %d, FBO: %d", textureIds[0], backup.framebuffer));
                    try {
                        // The shaders copy the source texture unchanged across the viewport; on a
                        // compile failure the partial state is released and rethrown into the
                        // outer catch, which returns false.
                        backup.vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
                        GLES20.glShaderSource(backup.vertexShader,
                                "attribute vec2 vPosition;\nattribute vec2 vTexCoord;\nvarying vec2 texCoord;\nvoid main() {\ntexCoord = vTexCoord;\n  gl_Position = vec4 ( vPosition.x, vPosition.y, 0.0, 1.0 );\n}");
                        GLES20.glCompileShader(backup.vertexShader);
                        int[] status = new int[1];
                        GLES20.glGetShaderiv(backup.vertexShader, GLES20.GL_COMPILE_STATUS, status, 0);
                        if (status[0] == 0) {
                            throw new Exception("VShader compile failed, status: " + status[0] + ", msg: "
                                    + GLES20.glGetShaderInfoLog(backup.vertexShader));
                        }
                        backup.fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
                        GLES20.glShaderSource(backup.fragmentShader,
                                "precision mediump float;\nuniform sampler2D sTexture;\nvarying vec2 texCoord;\nvoid main() {\n  gl_FragColor = texture2D(sTexture,vec2(texCoord.x, texCoord.y));\n}");
                        GLES20.glCompileShader(backup.fragmentShader);
                        GLES20.glGetShaderiv(backup.fragmentShader, GLES20.GL_COMPILE_STATUS, status, 0);
                        if (status[0] == 0) {
                            throw new Exception("FShader compile failed, status: " + status[0] + ", msg: "
                                    + GLES20.glGetShaderInfoLog(backup.fragmentShader));
                        }
                        backup.program = GLES20.glCreateProgram();
                        GLES20.glAttachShader(backup.program, backup.vertexShader);
                        GLES20.glAttachShader(backup.program, backup.fragmentShader);
                        GLES20.glLinkProgram(backup.program);
                        d(BackupRenderer.TAG, String.format("Shader compiled, vs: %d, fs: %d, pg: %d",
                                backup.vertexShader, backup.fragmentShader, backup.program));
                    } catch (Throwable e) {
                        backup.release();
                        throw e;
                    }
                    // Recording the size here lets the check above skip the rebuild for later
                    // frames of the same size.
                    backup.width = textureWidth;
                    backup.height = textureHeight;
                    d(BackupRenderer.TAG, "Init complete.");
                }
            } catch (Throwable e) {
                return false;
            }
            // Each call redraws into the same output texture, so the handler encodes whatever was
            // last drawn when message 5 runs.
            backupRenderer.eglRenderer.makeCurrent();
            BackupRenderer backup = backupRenderer;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, backup.framebuffer);
            GLES20.glViewport(0, 0, backup.width, backup.height);
            TextureDrawer.drawTexture(backup.framebuffer, backup.program, srcTexture.textureId.intValue(), false,
                    backup.vertexBuffer, backup.texCoordBuffer);

            Message msg = handler.obtainMessage(5, backupRenderer.outputTexture);
            msg.sendToTarget();
        }

        return true;
    }

    /**
     * Handler-thread side of video encoding. It does nothing before start or during screen
     * capture; with input surfaces it renders the texture into the codec surface and posts a
     * drain, otherwise it reads pixels back and queues them. Returns true for any frame it
     * accepts, even when nothing was rendered.
     */
    private boolean encodeVideoFrame(Texture frame) {
        encodeStats.videoFrameCount++;

        if (started == false) {
            encodeStats.notStartedCount++;
            return false;
        }

        if (useScreenCapture) {
            return false;
        }

        if (useInputSurface) {
            if (started && inputSurface != null) {
                //프레임의 변화가 있는지?
                if (this.sourceFrame == null ||
                        frame == null ||
                        this.sourceFrame.textureId.intValue() != frame.textureId.intValue() ||
                        this.frameBuffer == null) {
                    // encode always posts the backup renderer's output texture, so the id normally
                    // changes only when that renderer is rebuilt, such as after a resolution
                    // change, and this setup runs about once per size.
                    this.sourceFrame = frame;
                    d(tag, "prepareEncoding(+)");

                    this.frameWidth = frame.width;
                    this.frameHeight = frame.height;

                    //Surface를 가지고 frameBuffer 설정
                    if (initializeEncodingRenderer(inputSurface)) {
                        // Old swapper and frame buffer are dropped only once the renderer is
                        // rebuilt on the input surface; the new frame buffer takes the encoding
                        // size, while the swapper reads from frame.
                        if (frameBufferSwapper != null) {
                            frameBufferSwapper.release();
                            frameBufferSwapper = null;
                        }
                        if (frameBuffer != null) {
                            frameBuffer.release();
                            frameBuffer = null;
                        }
                        frameBuffer = new FrameBuffer(mediaInfo.getEncodingWidth(), mediaInfo.getEncodingHeight());
                        frameBufferSwapper = new FrameBufferSwapper(frame, frameBuffer, null, 0, 0, false, true);

                        d(tag, "prepareEncoding(-) (" + frameWidth + ", " + frameHeight + ")");
                    } else {
                        d(tag, "prepareEncoding : initializeEncodingRenderer fail");
                    }
                }
            }
            if (started && frame != null && this.sourceFrame != null) {
                // With iFrameRequestCount 60, calls 1 to 60 pass, the 61st requests a sync frame
                // and restarts counting, giving one forced key frame every 60 frames on top of the
                // codec's own interval.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && iFrameRequestCount != 0 && framesSinceIFrame >= iFrameRequestCount) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    try {
                        mediaCodec.setParameters(bundle);
                    } catch (Exception e) {
                        w(tag, "KEY_REQUEST is failed:" + e.getMessage());
                    }
                    framesSinceIFrame = 0;
                }
                framesSinceIFrame++;

                // renderCore must be current so the swap lands in the codec input surface;
                // swapBuffers then submits the frame to the encoder.
                renderCore.makeCurrent();

                synchronized (encoderLock) {
                    encodeStats.setCaller(getCallerMethodName());
                    if (frameBuffer != null && frameBufferSwapper != null) {
                        try {
                            encodeStats.inputFrameCount++;
                            frameBufferSwapper.swap();
                            renderCore.swapBuffers();
                        } catch (Exception e) {
                            w(tag, "frameBufferSwapper textureId:" + sourceFrame.textureId.intValue());
                            e.printStackTrace();
                            return true;
                        }
                    }
                }
                // Drains right after submitting, as message 0 behind whatever is already queued.
                Message msg = handler.obtainMessage(0, null);
                msg.sendToTarget();
                return true;
            }
            return true;
        } else {
            if (started) {
                if (pixelPollingThread == null) {
                    // The first frame after start sets up pixel reading from the camera preview
                    // size: 1280 by 720 becomes 720 by 1280, a 921,600-int pixel buffer and a
                    // 3,686,400-byte RGBA buffer, and the polling thread starts.
                    int tempFrameWidth = cameraSession.camera.config.getCameraPreviewWidth();
                    int tempFrameHeight = cameraSession.camera.config.getCameraPreviewHeight();

                    // Portrait frame: the shorter side is the width.
                    frameWidth = Math.min(tempFrameWidth, tempFrameHeight);
                    frameHeight = Math.max(tempFrameWidth, tempFrameHeight);

                    pixelBuffer = IntBuffer.allocate(frameWidth * frameHeight);
                    rgbaBuffer = ByteBuffer.allocate(frameWidth * frameHeight * 4);
                    d(tag, "startReadPixelPollingWorker()");
                    pixelPollingThread = new Thread(new MediaEncoderClosure2(this));
                    pixelPollingThread.start();
                }
            }

            // Reads from whatever GL context and framebuffer are current on this thread. Each read
            // is copied into its own buffer before it is queued.
            GLES20.glReadPixels(0, 0, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            ((Buffer) pixelBuffer).rewind();
            IntBuffer framePixels = IntBuffer.allocate(pixelBuffer.capacity());
            framePixels.put(pixelBuffer);
            ((Buffer) framePixels).rewind();
            ((Buffer) pixelBuffer).rewind();
            pixelQueue.add(framePixels);
            // Wakes any thread waiting on pollingLock once the frame is queued.
            synchronized (pollingLock) {
                pollingLock.notifyAll();
            }

            return true;
        }
    }

    /**
     * Rebuilds renderCore on the codec input surface, created with the camera session's shared
     * renderer, and leaves the shared renderer current on return. Any throwable, including from a
     * null shared renderer, becomes false.
     */
    private boolean initializeEncodingRenderer(Surface surface) {
        try {
            if (renderCore.initialized) {
                renderCore.release();
            }

            if (surface == null) {
                return false;
            }

            EglRenderer sharedRenderer = cameraSession.getSharedRenderer();

            renderCore.createWithSurface(surface, sharedRenderer);
            sharedRenderer.makeCurrent();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    // Converts a frame to the color format chosen for the encoder input.
    static byte[] access$3000(MediaEncoder encoder, byte[] frame, int frameWidth, int frameHeight) {
        byte[] converted;
        switch (encoder.colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                converted = YukiLiveNativeService.convertToI420(frame, frameWidth, frameHeight);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                converted = DeviceInfo.isUseNV21OnVideoEncoding()
                        ? YukiLiveNativeService.convertToNV21(frame, frameWidth, frameHeight)
                        : YukiLiveNativeService.convertToNV12(frame, frameWidth, frameHeight);
                break;
            default:
                throw new IllegalStateException("Unsupported color format!");
        }
        return converted;
    }

    /**
     * Synchronized on the encoder, so direct calls from encodeFromVideoBuffer and message 6 on the
     * handler thread take turns. It waits at most 10 ms for a free input buffer; if none comes,
     * the samples are dropped silently. After queuing it drains output on the same thread.
     */
    final synchronized void queueFrame(byte[] samples, long timeUs) {
        if (mediaCodec == null) {
            e(tag, "queueFrame mediaCodec is null ");
            return;
        }

        if (!started) {
            w(tag, "[queueFrame] codec is not started");
            return;
        }

        ByteBuffer[] inBuffers = null;
        try {
            inBuffers = mediaCodec.getInputBuffers();
        } catch (Exception e) {
            e(tag, Log.getStackTraceString(e));
        }

        if (inBuffers == null) {
            return;
        }
        try {
            int queueInputIndex = mediaCodec.dequeueInputBuffer(10000L);
            if (queueInputIndex >= 0) {
                ByteBuffer targetBuffer = inBuffers[queueInputIndex];
                ((Buffer) targetBuffer).clear();
                // A sample array larger than the input buffer makes put throw; the catch below
                // logs it and the frame is lost.
                targetBuffer.put(samples, 0, samples.length);
                encodeStats.inputFrameCount++;
                //audio only
                if (!isVideo) {
                    if (audioStartTimeUs == 0) {
                        audioStartTimeUs = timeUs;
                    }
                }
                mediaCodec.queueInputBuffer(queueInputIndex, 0, samples.length, timeUs, 0);
                consumeQueue2();
            }
        } catch (Exception e) {
            e(tag, Log.getStackTraceString(e));
        }
    }

    /**
     * Builds the H.264 format and configures the codec once; startEncoding calls it with
     * successive profile pairs until one succeeds. It also fixes the input mode and forced
     * key-frame count and, for input surfaces, creates inputSurface.
     */
    private boolean configureCodec(Pair<Integer, Integer> config_pair) {

        int encodingHeight = 0;
        int encodingWidth = 0;
        // Read from DeviceInfo on every configure, so the input mode follows device settings, not
        // MediaInfo.
        this.useInputSurface = DeviceInfo.isUseInputSurfaceOnVideoEncoding();

        if (this.useInputSurface) {
            //미디어 포맷생성.
            encodingWidth = mediaInfo.getEncodingWidth();
            encodingHeight = mediaInfo.getEncodingHeight();
        } else {
            encodingWidth = this.width;
            encodingHeight = this.height;
        }


        MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", encodingWidth, encodingHeight);
        d(tag, "[MultiChannelLog] encoding width: " + encodingWidth + ", height: " + encodingHeight + ", isCollabo: " + collabo);

        if (this.useInputSurface) {
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        } else {
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        }

        // Raised to at least 15, e.g. 10 becomes 15, while iFrameRequestCount below uses the
        // unclamped value.
        int fps = Math.max(mediaInfo.getFps(), 15);
        videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo.getVideoBitrate());
        d(tag,"[MultiChannelLog] fps: " + fps + ", video bitrate: " + mediaInfo.getVideoBitrate());
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);

        // The interval is in milliseconds: 2500 gives 2 seconds after integer division, anything
        // under 1000 gives 1 second.
        if (mediaInfo.getKeyFrameInterval() >= 1000) {
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mediaInfo.getKeyFrameInterval() / 1000);
            d(tag, "setInteger KEY_I_FRAME_INTERVAL:" + mediaInfo.getKeyFrameInterval() / 1000);
        } else {
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            d(tag, "setInteger KEY_I_FRAME_INTERVAL 1");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A 2000 ms interval at 30 fps gives 60 frames between forced sync frames; an interval
            // of 0 gives 0, which turns the request off.
            iFrameRequestCount = (int) (((float) mediaInfo.getKeyFrameInterval() / 1000.0f) * mediaInfo.getFps());
            d(tag, "mediaInfo.getKeyFrameInterval():" + mediaInfo.getKeyFrameInterval() + "   iFrameRequestCount:" + iFrameRequestCount);
        }

        if (config_pair == null || config_pair.first == null || config_pair.second == null) {
            videoFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            videoFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel3);
        } else {
            videoFormat.setInteger(MediaFormat.KEY_PROFILE, config_pair.first);
            videoFormat.setInteger(MediaFormat.KEY_LEVEL, config_pair.second);
        }

        // A configure failure returns false so startEncoding can try the next pair.
        try {
            mediaCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e(tag, e.getMessage());
            return false;
        }


        if (this.useInputSurface) {
            // createInputSurface 는 MediaCodec.configure 이후에 호출해야 한다.
            d(tag, "use input surface:" + Build.VERSION.SDK_INT);
            this.inputSurface = mediaCodec.createInputSurface();
        }
        return true;
    }

    /**
     * Drains every ready output without waiting, passing each to the listener with a rebased
     * timestamp, and stops on try-again, end of stream, a buffer change or a format change. It
     * returns false only with no codec, when not started, or when output buffers cannot be
     * fetched.
     */
    private boolean consumeQueue2() {

        if (null == mediaCodec) {
            e(tag, "consumeQueue(-) mediaCodec == null");
            return false;
        }

        if (!started) {
            e(tag, "consumeQueue(-) isStarted == false");
            return false;
        }

        ByteBuffer[] outBuffers = null;
        try {
            outBuffers = mediaCodec.getOutputBuffers();
        } catch (Exception e) {
            e(tag, Log.getStackTraceString(e));
        }
        if (outBuffers == null) {
            e(tag, "consumeQueue(-) outBuffers == null");
            return false;
        }

        boolean endOfStream = false;
        while (endOfStream == false) {
            // A timeout of 0 makes this non-blocking, so an idle codec ends the loop at once.
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);

            if (index >= 0) {
                final int indexFinal = index;
                // encoder can add codec config flag in bufferInfo
                encodeStats.outputFrameCount++;
                final ByteBuffer outBuffer = outBuffers[indexFinal];
                if (outBuffer == null) {
                    e(tag, "outBuffers is null index:" + indexFinal);
                    endOfStream = true;
                    break;
                }

                ((Buffer) outBuffer).position(bufferInfo.offset);
                ((Buffer) outBuffer).limit(bufferInfo.offset + bufferInfo.size);

                // Timestamps are rewritten only when a listener is set.
                if (listener != null) {
                    // The first output frame sets the start time.
                    if (startTimeUs == 0) {
                        if (!isVideo) {
                            // audio: only the first queued sample sets it, other frames get 0.
                            if (bufferInfo.presentationTimeUs == audioStartTimeUs) {
                                startTimeUs = bufferInfo.presentationTimeUs;
                            } else {
                                bufferInfo.presentationTimeUs = 0;
                            }
                        } else {
                            startTimeUs = bufferInfo.presentationTimeUs;
                        }
                    }
                    // For video, a first output at 5,000,000 µs sets startTimeUs; the next at
                    // 5,033,333 becomes 33,333 plus baseTimestampUs, and any value below the
                    // previous one is raised to it. A timestamp of exactly 0 is not shifted before
                    // the offset is added.
                    if (bufferInfo.presentationTimeUs != 0) {
                        bufferInfo.presentationTimeUs -= startTimeUs;
                    }
                    bufferInfo.presentationTimeUs += baseTimestampUs;

                    // ensures timestamp monotonically increasing
                    bufferInfo.presentationTimeUs = Math.max(lastTimestampUs, bufferInfo.presentationTimeUs);
                    lastTimestampUs = bufferInfo.presentationTimeUs;

                    lastPresentationTimeUs = bufferInfo.presentationTimeUs;

                    //인코딩된 비트스트림들을 client application 에서 처리를 하라는 callback 메시지 보냄.
                    listener.onFrameEncoded(collabo, isVideo, outBuffer, bufferInfo);
                }

                // Released with render false, since encoder output is only handed on and never
                // displayed.
                mediaCodec.releaseOutputBuffer(indexFinal, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    w(tag, "reached end of stream unexpectedly");
                    endOfStream = true;
                    break;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                endOfStream = true;
                break;
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                d(tag, "dequeueOutputBuffer result: INFO_OUTPUT_BUFFERS_CHANGED");
                mediaCodec.getOutputBuffers();
                break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // This drain ends after the listener gets the new format; later outputs wait for
                // the next drain.
                outputFormat = mediaCodec.getOutputFormat();
                //비트스트림을 처리할 수 있는 오브젝트에 메시지 전달 인코딩된 데이터가 붙어있는 포맷전달.
                if (listener != null) {
                    listener.onEncoderOutputFormatChanged(collabo, isVideo, outputFormat);
                }
                d(tag, "encoder output format changed: " + outputFormat);
                break;
            } else if (index < 0) {
                w(tag, "unexpected result from encoder.dequeueOutputBuffer: " + index);
                break;
            }
        }

        //call to consume queue
        if (listener != null && isVideo) {
            listener.onVideoQueueConsumed();
        }
        return true;
    }

    /**
     * Returns the first encoder in MediaCodecList order listing audio/mp4a-latm, matched ignoring
     * case, or null when none does.
     */
    private MediaCodecInfo findAudioEncoder() {
        MediaCodecInfo mediaCodecInfo = null;
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs && mediaCodecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }

            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length && mediaCodecInfo == null; j++) {
                boolean found = false;
                if (types[j].equalsIgnoreCase("audio/mp4a-latm")) {
                    d(tag, String.format("mediaCodec %s types: %s", info.getName(), types[j]));
                    found = true;
                }

                if (found) {
                    mediaCodecInfo = info;
                }
            }
        }
        return mediaCodecInfo;
    }

    /**
     * Takes a fixed frame of the current stack, so it must be called directly from the method
     * whose caller is recorded; which name comes back depends on the runtime's frame layout.
     */
    private static String getCallerMethodName() {
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final synchronized void setMediaProjection(MediaProjection mediaProjection) {
        useScreenCapture = true;

        this.mediaProjection = mediaProjection;
    }

    @Keep
    synchronized public void changeBitrate(int bitrate) {
        e(tag, "changeBitrate(+)");

        if (mediaCodec == null) {
            e(tag, "changeBitrate(-) mediaCodec is null ");
            return;
        }

        if (!started) {
            e(tag, "changeBitrate(-) not started");
            return;
        }
        if (isVideo) {
            mediaInfo.setVideoBitrate(bitrate);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                d(tag, "changeBitrate(use bundle) sdkVer:" + Build.VERSION.SDK_INT + " bitrate:" + bitrate);
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);

                mediaCodec.setParameters(params);
            }
        } else {
            mediaInfo.setAudioBitrate(bitrate);
        }
        e(tag, "changeBitrate(-)");
    }

    @Keep
    public void encodeFromVideoBuffer(byte[] buffer) {
        queueFrame(buffer, clock.getElapsedNanos() / 1000L);
    }
}
