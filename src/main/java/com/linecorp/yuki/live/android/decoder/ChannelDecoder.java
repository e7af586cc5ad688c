/*
 * Holds one channel's pipeline: a BufferedPacketQueue and a decoder for video and/or audio, chosen
 * by mediaMask bits, plus stats and a status logger. The queues report their buffered duration
 * through DelayListeners. Each change runs checkBufferingFinished, which unpauses a paused queue
 * once its buffered time exceeds bufferLengthUs. When no selected medium stays paused, it marks
 * buffering finished and tells the listener. start either builds the pipeline or, if it is already
 * started, only resets the buffering target. stop halts the decoders but keeps them, while release
 * destroys them.
 */
package com.linecorp.yuki.live.android.decoder;

import android.view.Surface;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.communicator.RTMPReceiver;
import com.linecorp.yuki.live.android.decoder.packet.BufferedPacketQueue;
import com.linecorp.yuki.live.android.decoder.packet.DelayListener;
import com.linecorp.yuki.live.android.model.BroadcastInfo;
import com.linecorp.yuki.live.android.model.PlayParam;

public final class ChannelDecoder {

    public BaseVideoDecoder videoDecoder;
    public BaseAudioDecoder audioDecoder;
    public BufferedPacketQueue videoQueue;
    public BufferedPacketQueue audioQueue;
    public int playDelayLimitMs;
    public DecodingEventListener listener;
    public DecodeStats stats;
    public StatusLogger statusLogger;
    public boolean started;
    public long startTimeMs;
    public boolean closed = false;
    public int uiIndex;

    public boolean bufferingFinished;
    /**
     * Target buffered time in microseconds, set by setBufferLength from the start-buffer length in
     * milliseconds.
     */
    public long bufferLengthUs;
    public long audioTimeUs;
    public long videoTimeUs;
    private long bufferingStartTime;

    // bit 1: audio, bit 2: video
    private int mediaMask;

    public static final String logTag = "h";


    /**
     * Repeated identical durations are ignored, so the buffering check runs only when the value
     * changes.
     */
    private DelayListener videoDelayListener = new DelayListener() {
        @Override
        public void onBufferedDuration(long durationUs) {
            if (videoTimeUs == durationUs) {
                return;
            }
            videoTimeUs = durationUs;
            checkBufferingFinished();
        }
    };

    private DelayListener audioDelayListener = new DelayListener() {

        @Override
        public void onBufferedDuration(long durationUs) {
            if (audioTimeUs == durationUs) {
                return;
            }
            audioTimeUs = durationUs;
            checkBufferingFinished();
        }
    };

    /**
     * Synchronized so the audio and video callbacks cannot interleave their checks of the shared
     * pause flags.
     */
    synchronized void checkBufferingFinished() {
        // After finishing, later reports do nothing until setBufferLength or stop clears the flag.
        if (bufferingFinished) {
            return;
        }
        if (!started) {
            return;
        }
        long bufferLengthUs = this.bufferLengthUs;
        // Set on the first check and never reset in this class, so recoverTime counts from the
        // first check of this object's life.
        if (bufferingStartTime == 0) {
            bufferingStartTime = System.currentTimeMillis();
        }

        long audioTimeUs = this.audioTimeUs;
        long videoTimeUs = this.videoTimeUs;

        BaseDecoder audioDecoder = this.audioDecoder;
        BaseDecoder videoDecoder = this.videoDecoder;
        if (audioDecoder != null && audioDecoder.isReceivingStarted()) {
            audioTimeUs = Math.min(audioTimeUs, this.audioTimeUs);
        }
        if (videoDecoder != null && videoDecoder.isReceivingStarted()) {
            videoTimeUs = Math.min(videoTimeUs, this.videoTimeUs);
        }

        BufferedPacketQueue videoQueue = this.videoQueue;
        if (videoQueue != null && videoQueue.paused) {
            // For example, with bufferLengthUs 2,000,000 (a 2000 ms start buffer), a video report
            // of 2,100,000 unpauses video. Buffering is finished only if audio is already running
            // or the mask has no audio bit (value 1).
            if (videoTimeUs > bufferLengthUs) {
                long recoverTime = System.currentTimeMillis() - bufferingStartTime;
                DebugLog.logDebug(logTag, "[BufferedPacketQueue][AVSync] video Buffering finished. recoverTime :" + recoverTime + "ms  currentStoredTime:" + (videoTimeUs / 1000) + "  queue Size:" + videoQueue.size());
                videoQueue.paused = false;
                BufferedPacketQueue audioQueue = this.audioQueue;
                if ((audioQueue != null && !audioQueue.paused) || (mediaMask & 1) == 0) {
                    bufferingFinished = true;
                }
            }
        }

        BufferedPacketQueue audioQueue = this.audioQueue;
        if (audioQueue != null && audioQueue.paused) {
            // Mirrors the video branch: finished only if video is running or the mask has no video
            // bit (value 2).
            if (audioTimeUs > bufferLengthUs) {
                long recoverTime = System.currentTimeMillis() - bufferingStartTime;
                DebugLog.logDebug(logTag, "[BufferedPacketQueue][AVSync] audio Buffering finished. recoverTime :"+ recoverTime + "ms  currentStoredTime:" + (audioTimeUs / 1000) + "  queue Size:" + audioQueue.size());
                audioQueue.paused = false;
                videoQueue = this.videoQueue;
                if ((videoQueue != null && !videoQueue.paused) || (mediaMask & 2) == 0) {
                    bufferingFinished = true;
                }
            }
        }
        // The listener fires on whichever thread delivered the duration that completed buffering.
        if (bufferingFinished) {
            DecodingEventListener listener = this.listener;
            if (listener != null) listener.onBufferingFinished(uiIndex);
        }
    }

    public void start(PlayParam playParam, Surface renderSurface, int uiIndex, BroadcastInfo broadcastInfo, int mediaMask, RTMPReceiver rtmpReceiver) {
        this.mediaMask = mediaMask;

        // Already started: decoders, queues and uiIndex are kept, and only the buffering target
        // and stored durations are reset.
        if (started) {
            long startBufferLengthMs = playParam.getStartBufferLengthMs();
            playParam.getRecoverBufferLengthMs();
            setBufferLength(startBufferLengthMs);
        } else {
            release();
            // Decoders are built here but not started. Each queue is wired to its own
            // DelayListener before its decoder receives it.
            if ((mediaMask & 2) != 0) {
                videoQueue = new BufferedPacketQueue(videoDelayListener);
                videoDecoder = new AvcTextureDecoder(playParam, renderSurface, videoQueue);
            }
            if ((mediaMask & 1) != 0) {
                audioQueue = new BufferedPacketQueue(audioDelayListener);
                audioDecoder = new PlayAudioDecoder(playParam, audioQueue);
            }

            this.uiIndex = uiIndex;
            long startBufferLengthMs = playParam.getStartBufferLengthMs();
            playParam.getRecoverBufferLengthMs();
            setBufferLength(startBufferLengthMs);
            started = true;
        }

        // Both paths end by replacing the delay limit, status logger and stats. They also pass the
        // broadcast URL to the receiver under the logger's udid, so broadcastInfo must be
        // non-null.
        this.playDelayLimitMs = playParam.getPlayDelayLimitMs();
        statusLogger = new StatusLogger(this, playParam, rtmpReceiver);
        statusLogger.receiver.setUrl_native(statusLogger.udid, broadcastInfo.getUrl());
        stats = new DecodeStats(playParam.getUdid(), broadcastInfo.getUrl(), uiIndex);
    }

    public void release() {
        // release does nothing unless started. Clearing started first makes a repeated call return
        // early. Queues and stats are left in place.
        if (!started) {
            return;
        }
        started = false;

        if (videoDecoder != null) {
            videoDecoder.release();
            videoDecoder = null;
        }

        if (audioDecoder != null) {
            audioDecoder.release();
            audioDecoder = null;
        }
        if (statusLogger != null) {
            statusLogger.stop();
        }
    }

    private void setBufferLength(long bufferLengthMs) {
        bufferingFinished = false;
        // Milliseconds to microseconds, for example 1500 ms becomes 1,500,000 us. Zeroing both
        // durations means each medium must report again before buffering can finish.
        bufferLengthUs = bufferLengthMs * 1000;
        videoTimeUs = audioTimeUs = 0;
    }

    private long getAudioPlayTimeUs() {
        return audioDecoder == null ? 0 : audioDecoder.getPlayTimeUs();
    }

    public void stop() {
        if (!started) {
            return;
        }
        // started stays true, so release still tears down later. statusLogger is non-null here
        // because start sets it whenever it sets started.
        bufferingFinished = false;
        if (this.videoDecoder != null) {
            this.videoDecoder.stop();
        }
        if (this.audioDecoder != null) {
            this.audioDecoder.stop();
        }
        this.statusLogger.stop();
    }

    /**
     * Only decoders that already exist receive the listener, so call this after start.
     */
    public void setListener(DecodingEventListener listener) {
        if (videoDecoder != null) {
            videoDecoder.setDecodingEventListener(listener);
        }
        if (audioDecoder != null) {
            audioDecoder.setDecodingEventListener(listener);
        }

        this.listener = listener;
    }

    public long getVideoLastRenderPtsUs() {
        // Reading the field into a local once keeps a concurrent release from nulling it between
        // the check and the call.
        BaseVideoDecoder videoDecoder = this.videoDecoder;
        return videoDecoder == null ? 0 : videoDecoder.getLastRenderFramePtsUs();
    }

    public long getAudioLastRenderPtsUs() {
        BaseAudioDecoder audioDecoder = this.audioDecoder;
        return audioDecoder == null ? 0 : audioDecoder.getLastRenderFramePtsUs();
    }

    public long getVideoPlayTimeUs() {
        BaseDecoder videoDecoder = this.videoDecoder;
        return videoDecoder == null ? 0 : videoDecoder.getPlayTimeUs();
    }

    public long getBufferedTimeMs() {
        BaseDecoder videoDecoder = this.videoDecoder;
        // Buffered time per medium is elapsed play time minus play position, and the larger of the
        // two wins. For example, video elapsed 5000 ms at play time 4,200,000 us gives 800 ms.
        // With audio at 300 ms, the result is 800.
        long videoBufferedMs = videoDecoder == null ? 0 : videoDecoder.getPlayElapsedTimeMs() - (getVideoPlayTimeUs() / 1000);
        BaseDecoder audioDecoder = this.audioDecoder;
        long audioBufferedMs = audioDecoder == null ? 0 : audioDecoder.getPlayElapsedTimeMs() - (getAudioPlayTimeUs() / 1000);

        return Math.max(videoBufferedMs, audioBufferedMs);
    }

    public int getVideoQueueSize() {
        BufferedPacketQueue videoQueue = this.videoQueue;
        if (videoQueue == null) {
            return 0;
        }

        return videoQueue.size();
    }

    public int getAudioQueueSize() {
        BufferedPacketQueue audioQueue = this.audioQueue;
        if (audioQueue == null) {
            return 0;
        }

        return audioQueue.size();
    }

    /**
     * Cleared when the native side reports the channel playing again.
     */
    public boolean paused;
}
