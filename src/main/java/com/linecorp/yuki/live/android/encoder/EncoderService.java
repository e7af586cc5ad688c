/*
 * Runs the live encoding pipeline: at most one video encoder (screen capture, camera textures, or
 * none for audio-only presets) and one audio encoder, both feeding encoded buffers to the RTMP
 * broadcaster and, when debug recording is set, to a media recorder. Frame, audio, bitrate, start
 * and stop work is queued on a single-thread executor built by initEncoder, so those tasks run in
 * submission order. setFps, requestKeyFrame and the status getters run on the caller's thread.
 * initEncoder must come before startBroadcast, and stopBroadcast retires the executor until the
 * next initEncoder.
 */
package com.linecorp.yuki.live.android.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;

import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.TextureFactory;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService;
import com.linecorp.yuki.live.android.MediaRecorder;
import com.linecorp.yuki.live.android.audio.AudioBuffer;
import com.linecorp.yuki.live.android.communicator.RTMPBroadcaster;
import com.linecorp.yuki.live.android.model.DebugParam;
import com.linecorp.yuki.live.android.model.EncoderPreset;
import com.linecorp.yuki.live.android.model.MediaInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class EncoderService {
    static final String TAG = "EncoderService";

    /** 오디오 프레임 버퍼 수 */
    private static final int AUDIO_BUFFER_SIZE = 100;
    /**
     * Target fps applied by initEncoder in collabo mode.
     */
    private static final int COLLABO_FPS = 15;
    /**
     * At or below this bitrate adjustFps keeps the caller's fps unchanged.
     */
    private static final int LOW_BITRATE = 100000;

    public interface ErrorListener { void onEncoderError(); }

    /**
     * Replaced on each initEncoder and set to null by stopBroadcast; while it is null the queuing
     * methods drop their work without error.
     */
    private ExecutorService executor;
    /**
     * Next slot of the audioFrames ring, advanced on the submitting thread.
     */
    private int audioIndex = 0;

    EncoderPreset preset;

    public Encoder encoder;
    /**
     * Created on the first submitted frame and rewrapped afterwards; a queued frame task encodes
     * whatever this holds when the task runs.
     */
    GlTexture renderTarget;

    public AudioEncoder session;
    public ErrorListener listener;

    public DebugParam debugParam;
    public MediaRecorder recorder;
    public boolean debugLog;
    AudioBuffer[] audioFrames;

    MediaProjection mediaProjection;
    boolean useProjection;

    boolean collabo;
    String streamId;
    final RTMPBroadcaster broadcaster;

    /**
     * Each executor task writes a code into encoderSamplesPerMinute (0 init, 1 start, 2 stop, 3
     * frame, 4 audio, 5 bitrate), so it shows the last kind of task run.
     */
    public EncoderStats.ReportTimer status = new EncoderStats.ReportTimer();

    // broadcasting fps control
    int frameCount = 0;
    /**
     * Timestamp in ms that starts the current stats interval; 0 means unset, and the next video
     * output then re-anchors it.
     */
    long intervalStart = 0;
    /**
     * Video bytes since the last 3-second reset.
     */
    long bytesWritten = 0;

    // camera effect rendering stats
    CommonCameraEffectService cameraEffect;
    EncodingStats stats;

    /**
     * Screen-capture variant: initEncoder builds a ScreenCastEncoder from this projection.
     */
    public EncoderService(MediaProjection projection, RTMPBroadcaster broadcaster) {
        this.mediaProjection = projection;
        this.useProjection = true;
        this.broadcaster = broadcaster;
    }
    /**
     * Camera variant: frames arrive as textures, and stats feeds the FpsController attached to the
     * video encoder.
     */
    public EncoderService(CommonCameraEffectService cameraService, EncodingStats stats, RTMPBroadcaster broadcaster) {
        this.cameraEffect = cameraService;
        this.stats = stats;
        this.broadcaster = broadcaster;
    }

    /**
     * Synchronized so two calls cannot both swap executors. All setup runs on the new executor and
     * first waits for the old one to drain, so tasks queued against the previous encoder finish
     * before it is stopped and replaced.
     */
    public final synchronized void initEncoder(final EncoderPreset encoderPreset, final boolean isCollabo, final String streamId) {
        DebugLog.logDebug(TAG, "initEncoder is called");

        final ExecutorService previous = this.executor;
        if (this.executor != null) {
            // shutdown lets already queued tasks on the old executor finish; the new executor
            // waits for them before its setup runs.
            this.executor.shutdown();
            this.executor = null;
        }

        this.executor = Executors.newSingleThreadExecutor(new EncoderThreadFactory(this));
        if (this.executor != null) {
            this.executor.submit(new Runnable() {
                public void run() {
                    if (previous != null) {
                        try {
                            // The wait has no bound; an interrupt restores the flag and abandons
                            // setup before anything is stopped or replaced.
                            previous.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                    status.encoderSamplesPerMinute = 0;
                    preset = encoderPreset;
                    collabo = isCollabo;
                    EncoderService.this.streamId = streamId;
                    // Stops the previous encoder, audio session and recorder before the fields are
                    // replaced below.
                    stopInternal();

                    broadcaster.updateEncoderPreset(preset);

                    if (debugParam != null && recorder != null) {
                        String recordPath = debugParam.getRecordDirPath();
                        DebugLog.logDebug(TAG, "recordPath:" + recordPath);
                        if (!(recordPath == null || recordPath.isEmpty())) {
                            DebugLog.logDebug(TAG, "mediaRecorder create");
                            File directory = new File(recordPath);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            // Each init writes a new file named by the current epoch milliseconds,
                            // so successive inits get separate files unless they fall in the same
                            // millisecond.
                            recorder.initialize(recordPath + "/" + System.currentTimeMillis() + ".mp4");
                        }
                    }

                    // The ring is allocated once and kept across re-inits.
                    if (audioFrames == null) {
                        audioFrames = new AudioBuffer[AUDIO_BUFFER_SIZE];
                        for (int i = 0; i < audioFrames.length; i++) {
                            audioFrames[i] = new AudioBuffer();
                        }
                    }

                    EncoderStats t = new EncoderStats(EncoderService.this.streamId);
                    // Projection takes precedence over the preset. An audio-only preset leaves
                    // encoder null, so submitFrame drops every frame and marks the count -1.
                    if (useProjection) {
                        encoder = new ScreenCastEncoder(t, mediaProjection);
                    } else if (!preset.isAudioOnly()) {
                        encoder = new VideoTextureEncoder(t, collabo);
                        encoder.setOutputListener(videoListener);
                        VideoTextureEncoder videoEncoder = (VideoTextureEncoder) encoder;
                        videoEncoder.frameCallback = new FpsController(stats, videoEncoder.collaboMode ? "collabo" : "main");
                    } else {
                        encoder = null;
                    }

                    if (encoder != null) {
                        encoder.setOutputListener(videoListener);

                        if (encoder instanceof VideoTextureEncoder) {
                            ((VideoTextureEncoder) encoder).cameraEffectService = cameraEffect;
                        }
                    }

                    // video broadcasting fps
                    if (collabo) {
                        // Applied after the encoder exists so setTargetFps reaches it.
                        setFps(EncoderService.COLLABO_FPS);
                    }

                    // An audio encoder is created for every preset, audio-only included.
                    session = new AudioEncoder(EncoderService.this.streamId, collabo);
                    session.setListener(audioListener);

                    // Video and audio are configured from the same MediaInfo.
                    MediaInfo mediaInfo = preset.toMediaInfo();
                    if (encoder != null) {
                        encoder.configure(mediaInfo);
                    }

                    if (session != null) {
                        session.setMediaInfo(mediaInfo);
                    }
                }
            });
        }
    }

    /**
     * Runs on the caller's thread and counts each call in the video stats' audioSentCount. When
     * the video encoder is started, the texture goes into renderTarget and an encode task is
     * queued. Otherwise the frame is dropped: audioWriteSkippedCount is bumped, or set to -1 when
     * there is no encoder.
     */
    public final void submitFrame(final int priority, final int texture, final int orientation) {
        final EncoderStats stat = getEncoderStatus();
        if (stat != null) {
            stat.audioSentCount += 1;
        }

        if (this.encoder != null && ((VideoTextureEncoder) this.encoder).started) {
            if (this.renderTarget == null) {
                this.renderTarget = TextureFactory.createWithTarget(priority, texture, orientation);
            } else {
                TextureFactory.wrapTexture(this.renderTarget, priority);
            }

            if (this.executor != null) {
                this.executor.submit(new Runnable() {
                    public void run() {
                        status.encoderSamplesPerMinute = 3;
                        GlTexture target = renderTarget;
                        Encoder encoder = EncoderService.this.encoder;
                        if (encoder != null && encoder instanceof VideoTextureEncoder) {
                            ((VideoTextureEncoder) encoder).encodeFrame(target);
                        }
                    }
                });
            }
            return;
        }

        if (stat != null) {
            if (this.encoder == null) {
                // -1 marks "no encoder", as distinct from a count of skipped writes.
                stat.audioWriteSkippedCount = -1;
            } else {
                stat.audioWriteSkippedCount += 1;
            }
        }
    }

    /**
     * Queues audio samples for encoding.
     */
    public final void submitAudio(final byte[] samples, final long timestamp) {

        // Counts every call, including those dropped because the session is missing (skip count
        // -1) or not started (skip count incremented).
        final EncoderStats stat = getSessionStatus();
        if (stat != null) {
            stat.audioSentCount += 1;
        }

        if (session == null || !session.getStarted()) {
            if (stat != null) {
                if (session == null) {
                    stat.audioWriteSkippedCount = -1;
                } else {
                    stat.audioWriteSkippedCount += 1;
                }
            }
            return;
        }

        // The samples are copied into a pooled slot right away, so the caller may reuse its array.
        // The index wraps after 100 slots (99 → 0), so each slot is overwritten by the 100th later
        // submission whether or not its task has run.
        final AudioBuffer buf = this.audioFrames[audioIndex];
        buf.copyFrom(samples, timestamp);
        audioIndex = (audioIndex+1) % AUDIO_BUFFER_SIZE;

        if (this.executor != null) {
            this.executor.submit(new Runnable() {
                public void run() {
                    status.encoderSamplesPerMinute = 4;
                    AudioEncoder session = EncoderService.this.session;
                    if (session != null) {
                        session.encode(buf);
                    }
                }
            });
        }
    }

    /**
     * Only raises flipPending on a VideoTextureEncoder; with any other encoder or none it does
     * nothing.
     */
    public final void requestKeyFrame() {
        if (encoder != null && encoder instanceof VideoTextureEncoder) {
            ((VideoTextureEncoder) encoder).flipPending = true;
        }
    }

    /**
     * Null until initEncoder's setup task has created the session.
     */
    public final EncoderStats getSessionStatus() {
        return this.session == null ? null : this.session.getStats();
    }

    /**
     * Null until setup creates a video encoder, and it stays null for audio-only presets.
     */
    public final EncoderStats getEncoderStatus() {
        return this.encoder == null ? null : this.encoder.getStatus();
    }

    // ---------------------------------------------------------------------------------------------
    // internals
    // ---------------------------------------------------------------------------------------------

    EncoderListener videoListener = new EncoderListener() {
        // Only the non-extended stream's format reaches the recorder; extended output is broadcast
        // but never recorded.
        @Override
        public void onFormatChanged(boolean extended, MediaFormat format) {
            if (!extended && recorder != null) {
                recorder.setVideoTrack(format);
            }
        }

        @Override
        public void onOutputBuffer(boolean extended, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            // Empty buffers are dropped before they reach the broadcaster or the stats.
            if (bufferInfo.size == 0) {
                DebugLog.logDebug(TAG, "onVideoFrameEncoded- size == 0");
                return;
            }

            // Codec config buffers are sent with timestamp 0; others use presentation time
            // converted from µs to ms, e.g. 2 500 000 µs → 2500 ms.
            boolean isConfig = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            long timestampMs = 0L;

            if (!isConfig) {
                timestampMs = bufferInfo.presentationTimeUs / 1000L;
            }
            broadcaster.sendEncodedData(true, buffer, bufferInfo.size, bufferInfo.offset, timestampMs, timestampMs);
            if (!extended && recorder != null) {
                recorder.writeSampleData(true, buffer, bufferInfo);
            }
            bytesWritten += bufferInfo.size;
            // The first timestamped output after start anchors the interval; a config buffer
            // arriving first leaves it at 0, so the next buffer anchors it.
            if (intervalStart == 0) {
                intervalStart = timestampMs;
            }

            // Frame counting and interval checks use only the non-extended stream, though extended
            // bytes are still added to bytesWritten.
            if (!extended) {
                frameCount++;
                long interval = timestampMs - intervalStart;

                // every 3 sec
                if (interval >= 3000L) {
                    if (debugLog) {
                        // Bytes over 3000 ms × 8 gives kbps with integer division: 300 000 bytes →
                        // 100 × 8 = 800 kbps, which is below 1000 and gets logged.
                        if (bytesWritten / 3000L * 8L < 1000L) {
                            DebugLog.logDebug(TAG, "Encoded video size is low: " + (bytesWritten / 3000L * 8L) + "kbps");
                        }
                    }
                    intervalStart = timestampMs;
                    bytesWritten = 0;
                }
                // every 1 sec
                else if (interval >= 1000) {

                    int transferRate = broadcaster.getTransferRate();
                    // The raw frame count since the last reset is reported as fps without dividing
                    // by the interval, so a 1.4 s gap still reports the plain count.
                    int fps = frameCount;

                    // Update debug param
                    if (debugParam != null) {
                        if (!collabo) {
                            debugParam.setTransferRate(transferRate);
                        }
                        else {
                            debugParam.setCollaboTransferRate(transferRate);
                        }
                        debugParam.setFrameRate(fps);
                    }

                    // Only this branch clears frameCount; bytesWritten keeps growing until the
                    // 3-second branch resets it.
                    frameCount = 0;
                    intervalStart = timestampMs;
                }
            }
        }

        // Bumps videoErrorCount on the video stats, stores the message, then notifies the error
        // listener.
        @Override
        public void onMessage(String message) {
            EncoderStats stats = getEncoderStatus();
            stats.videoErrorCount++;
            stats.videoErrorMessage = message;

            if (listener != null) {
                listener.onEncoderError();
            }
        }
    };

    EncoderListener audioListener = new EncoderListener() {
        // Mirrors the video listener for audio, with the same empty-buffer, config-timestamp and
        // recorder rules but no rate statistics.
        @Override
        public void onFormatChanged(boolean extended, MediaFormat format) {
            if (!extended && recorder != null) {
                recorder.setAudioTrack(format);
            }
        }

        @Override
        public void onOutputBuffer(boolean extended, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            if (bufferInfo.size == 0) {
                DebugLog.logDebug("EncoderService", "onAudioFrameEncoded- size == 0");
            } else {
                boolean isConfig = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                long timestampMs = 0L;

                if (!isConfig) {
                    timestampMs = bufferInfo.presentationTimeUs / 1000L;
                }
                broadcaster.sendEncodedData(false, buffer, bufferInfo.size, bufferInfo.offset, timestampMs, timestampMs);
                if (!extended && recorder != null) {
                    recorder.writeSampleData(false, buffer, bufferInfo);
                }
            }
        }

        @Override
        public void onMessage(String message) {
            // Audio errors go into the session stats' videoErrorCount and videoErrorMessage
            // fields.
            EncoderStats stats = getSessionStatus();
            stats.videoErrorCount++;
            stats.videoErrorMessage = message;

            if (listener != null) {
                listener.onEncoderError();
            }
        }
    };

    /**
     * Runs on the executor from the init and stop tasks. It stops the encoder and session in place
     * without clearing the fields, and releases the recorder.
     */
    final void stopInternal() {
        DebugLog.logDebug(TAG, "stop broadcasting encoder");

        if (encoder != null) {
            encoder.stop();
        }
        if (session != null) {
            session.stop();
        }
        if (recorder != null) {
            recorder.release();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // external methods:
    public final void setFps(int fps) {
        // Runs on the caller's thread, unlike setBitrate. The debug figure is kept per stream
        // (main or collabo) even when no encoder exists.
        if (this.encoder != null) {
            this.encoder.setTargetFps(fps);
        }
        if (this.debugParam != null) {
            if (!this.collabo) {
                debugParam.setCurrentAdaptiveFPS(fps);
            }
            else {
                debugParam.setCurrentCollaboAdaptiveFPS(fps);
            }
        }
    }

    /**
     * The encoder change is queued and skips non-positive bitrates, but the debug params take both
     * values at once, whatever they are.
     */
    public final void setBitrate(final int bitrate, final int targetBitrate) {
        if (this.executor != null) {
            this.executor.submit(new Runnable() {
                public void run() {
                    status.encoderSamplesPerMinute = 5;
                    if (encoder != null && bitrate > 0) {
                        encoder.changeBitrate(bitrate);
                    }
                }
            });
        }

        if (this.debugParam != null) {
            if (!this.collabo) {
                this.debugParam.setCurrentABP(bitrate, targetBitrate);
            }
            else {
                this.debugParam.setCurrentCollaboABP(bitrate, targetBitrate);
            }
        }
    }

    /**
     * Queued, so it runs after initEncoder's setup. It resets the report timer and the interval
     * anchor, then starts video and audio; without an executor it does nothing.
     */
    public final synchronized void startBroadcast() {
        if (this.executor != null) {
            this.executor.submit(new Runnable() {
                public void run() {
                    status.encoderSamplesPerMinute = 1;
                    DebugLog.logDebug(TAG, "start broadcasting encoder");
                    status.markReported(0L);
                    intervalStart = 0;

                    if (encoder != null) {
                        encoder.start();
                    }
                    if (session != null) {
                        session.start();
                    }
                }
            });
        }
    }

    /**
     * Maps bitrate as a percentage of the preset's to an fps. With a 1 000 000 preset and 30 fps:
     * 250 000 (25%) gives max(7, currentFPS), 400 000 (40%) gives max(15, currentFPS), 600 000
     * (60%) gives 30 − 10 = 20, and 800 000 gives 30. preset must already be set by initEncoder.
     */
    public final void adjustFps(int bitrate, int currentFPS) {
        int desiredBitrate = preset.getVideoBitrate();
        int desiredFps = preset.getVideoFps();
        int bitratePercent = (int) (((float) bitrate / (float) desiredBitrate) * 100.0F);

        if (bitrate > LOW_BITRATE) {
            if (bitratePercent < 30) {
                int fps = desiredFps / 4;
                currentFPS = Math.max(fps, currentFPS);
            }
            else {
                if (bitratePercent < 50) {
                    int fps = desiredFps / 2;
                    currentFPS = Math.max(fps, currentFPS);
                }
                else if (bitratePercent < 75) {
                    currentFPS = desiredFps - (desiredFps / 3);
                }
                else {
                    currentFPS = desiredFps;
                }
            }
        }

        this.setFps(currentFPS);
        DebugLog.logDebug(TAG, "[AdaptiveFPS] change bitrate: " + bitrate + ", bitratePercent:" + bitratePercent + ", current broadcasting fps:" + currentFPS);
    }

    /**
     * Queues a final stop, then shuts the executor down. Queued tasks, the stop included, still
     * run, but later frame, audio, bitrate and start calls are dropped until initEncoder builds a
     * new executor.
     */
    public final synchronized void stopBroadcast() {
        if (this.executor != null) {
            this.executor.submit(new Runnable() {
                public void run() {
                    status.encoderSamplesPerMinute = 2;
                    stopInternal();
                }
            });
            this.executor.shutdown();
            this.executor = null;
        }
    }

    /**
     * Set by the live service when radio (audio-centred) mode changes.
     */
    public boolean radioMode;
}
