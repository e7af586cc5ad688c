/*
 * Decodes audio from a frame-dropping queue and paces its output in real time, stopping playback
 * to rebuffer whenever the queued duration runs dry. The queue reports its buffered duration to
 * queueListener, which pauses the queue when the duration falls to zero and resumes it once 300 ms
 * are queued again. While the queue is paused, a Timer runs BufferWatchdogTask, which asks the
 * listener to restart receiving once the wait passes one second. Each output buffer is copied into
 * a reusable array, handed to the listener, logged in five-second statistics windows and then
 * followed by a sleep until its wall-clock due time.
 */
package com.linecorp.yuki.live.android.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.decoder.packet.DelayListener;
import com.linecorp.yuki.live.android.decoder.packet.FrameDroppingQueue;
import com.linecorp.yuki.live.android.decoder.packet.PacketQueue;
import com.linecorp.yuki.live.android.model.ChannelParam;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public final class BufferingAudioDecoder extends BaseAudioDecoder {

    /**
     * Runs on the Timer thread every second from the moment buffering starts. Its first run
     * happens at once and never fires; the restart can only come from a later run.
     */
    static final class BufferWatchdogTask extends TimerTask {
        private final BufferingAudioDecoder decoder;
        private final long startTimeMs;

        BufferWatchdogTask(final BufferingAudioDecoder decoder, final long startTimeMs) {
            super();
            this.decoder = decoder;
            this.startTimeMs = startTimeMs;
        }

        @Override
        public void run() {
            // restart receiving when buffering lasts longer than 1 second.
            if (System.currentTimeMillis() - startTimeMs > 1000) {
                DebugLog.logDebug("AudioDecoder", "[DecodingPacketQueue] restartReceiving because of very long time buffering at channel " + decoder.mChannelKey);
                decoder.mDecodingEventListener.onNeedToRestartReceiving(decoder.mChannelKey);
                // Cancelling from inside the task also ends its own schedule, so the restart
                // request is made at most once per buffering episode.
                decoder.stopBuffering();
            }
        }
    }

    /**
     * Reported as 500 ms by getRenderDelayMs.
     */
    private long renderDelayUs = 500 * 1000;
    /**
     * Queued duration needed before a paused queue resumes.
     */
    private long recoverThresholdUs = 300 * 1000;
    /**
     * A jump between consecutive output pts at or above this value causes that buffer to be
     * dropped.
     */
    private long maxPtsDiffUs = 500 * 1000; // 500 ms.
    private Timer bufferTimer;
    /**
     * Guards bufferTimer, which is changed both from the listener callback and from the watchdog
     * thread.
     */
    private Object bufferLock = new Object();
    private long bufferedDurationUs = 0;
    /**
     * Despite its name, the code sets this to true while audio plays normally and to false while
     * waiting for the queue to refill. It starts false, so the first time 300 ms are queued the
     * queue is resumed.
     */
    private boolean buffering = false;

    private DelayListener queueListener = new DelayListener() {
        @Override
        public void onBufferedDuration(long durationUs) {
            // avoid calling buffer monitoring code repeatedly for same value.
            if (bufferedDurationUs == durationUs) {
                return;
            }

            // start buffering once the queued duration drops to 0.
            // exception: if old value is 0, don't do anything here; instead, wait recover threshold for it.
            if (durationUs == 0 && bufferedDurationUs != 0) {
                if (buffering) {
                    DebugLog.logDebug("AudioDecoder", "[DecodingPacketQueue] audio buffer become exhausted channel:"+mChannelKey);
                    buffering = false;
                    PacketQueue decodingPacketQueue = mDecodingPacketQueue;
                    if (decodingPacketQueue != null) {
                        decodingPacketQueue.pause();
                    }
                    synchronized (bufferLock) {
                        // A timer that is already running is reused, so repeated drops to zero
                        // cannot schedule a second watchdog.
                        if (bufferTimer == null) {
                            bufferTimer = new Timer();

                            DebugLog.logDebug("AudioDecoder", "start buffering");
                            long now = System.currentTimeMillis();
                            bufferTimer.schedule(new BufferWatchdogTask(BufferingAudioDecoder.this, now), 0, 1000);
                        }
                    }
                }

                bufferedDurationUs = durationUs;
                return;
            }

            bufferedDurationUs = durationUs;
            // resume if recover threshold is fulfilled.
            if (!buffering && bufferedDurationUs >= recoverThresholdUs) {
                DebugLog.logDebug("AudioDecoder", "[DecodingPacketQueue][AVSync] Buffering finished. recoverTime :" + recoverThresholdUs/1000 + "ms");
                PacketQueue decodingPacketQueue = mDecodingPacketQueue;
                if (decodingPacketQueue != null) {
                    decodingPacketQueue.resume();
                }
                stopBuffering();
                buffering = true;
            }
        }
    };

    final void stopBuffering() {
        synchronized (bufferLock) {
            if (bufferTimer != null) {
                DebugLog.logDebug("AudioDecoder", "stop buffering");
                bufferTimer.cancel();
                bufferTimer = null;
            }
        }
    }

    /**
     * The listener is the only thing that drives the buffering logic, so it does nothing until
     * this is called on a decoder whose queue is set.
     */
    public final void registerQueueListener() {
        mDecodingPacketQueue.setListener(queueListener);
    }

    public BufferingAudioDecoder(ChannelParam channelParam) {
        super(channelParam, new FrameDroppingQueue());
    }

    @Override
    protected final void onDecodingThreadEnd() {
        super.onDecodingThreadEnd();
    }

    @Override
    protected final void onOutputFormatChanged(MediaFormat format) {
        super.onOutputFormatChanged(format);
    }

    private int[] statsBuckets;
    private int statsBucketCount;
    private long statsStartTimeMs = 0;
    private int statsOutputBytes = 0;
    private int statsPacketCount = 0;
    /**
     * Keeps a five-second histogram of output buffers in 50 buckets of 100 ms. When the window
     * ends it logs throughput and the histogram, then clears the counters and the start time, so
     * the next call starts a new window.
     */
    private void recordStats(final int outputLen) {
        final long now = System.currentTimeMillis();
        if (statsStartTimeMs == 0) {
            statsStartTimeMs = now;

            statsBucketCount = 50;
            statsBuckets = new int[statsBucketCount];
            for (int i = 0; i < statsBucketCount; ++i) {
                statsBuckets[i] = 0;
            }
        }

        statsOutputBytes += outputLen;
        ++statsPacketCount;

        // one bucket per 100 ms
        int diff = (int)((now - statsStartTimeMs) / 100);
        if (diff >= statsBucketCount) {
            diff = statsBucketCount - 1;
        }
        ++statsBuckets[diff];

        final long duration = now - statsStartTimeMs;
        if (duration >= 5000) {
            final long elapsedTime = (int) duration;
            final int receiveSpeed = mTotalReceivedPacketSize;
            // Bytes per second, e.g. 960,000 output bytes over 5000 ms gives 192,000.
            final int outputSpeed = (int)(statsOutputBytes / (float)elapsedTime * 1000);

            mCurrentKBps = mTotalReceivedPacketSize * 8 / duration;
            DebugLog.logDebug("AudioDecoder", String.format("[AudioHCLog] ch:%d, kbps: %d, packet: %d byte, output: %d byte",
                    mChannelKey, mCurrentKBps, (int)(receiveSpeed / (float)elapsedTime * 1000), outputSpeed));

            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < statsBucketCount; ++i) {
                final int value = statsBuckets[i];
                // Each bucket prints as "." for zero, its digit for 1 to 9, and "+" for more than
                // 9.
                final String mark = value == 0 ?
                        "." :
                        value > 9 ? "+" : ("" + statsBuckets[i]);
                sb.append(mark);
                statsBuckets[i] = 0;
            }

            DebugLog.logDebug("AudioDecoder", String.format("[AudioHCLog] outputs (total: %d): %s", statsPacketCount, sb.toString()));

            mTotalReceivedPacketSize = 0;
            statsOutputBytes = 0;
            statsStartTimeMs = 0;
            statsPacketCount = 0;
        }
    }

    private long lastPtsUs = 0;
    @Override
    protected final void onOutputBufferReady(int bufIndex, MediaCodec.BufferInfo bufferInfo) {
        long now = System.currentTimeMillis();
        long ptsDiff = bufferInfo.presentationTimeUs - lastPtsUs;
        // lastPtsUs is updated before the check, so a dropped buffer still becomes the reference
        // for the next difference. On the very first buffer it is 0, so any pts of 500,000 us or
        // more is treated as a jump.
        lastPtsUs = bufferInfo.presentationTimeUs;

        if (mFirstPacketDecodedTime == 0) {
            mFirstPacketDecodedTime = now;
            DebugLog.logDebug("AudioDecoder", "[AudioHCLog] Elapsed time for first packet decoding: " + (mFirstPacketDecodedTime - mFirstPacketReceivedTime) + " ms");
        }

        // Example: going from 1,000,000 to 1,600,000 us is a 600 ms jump. The time base moves back
        // 600 ms, and the buffer is released without reaching the listener. A pts that moves
        // backward never triggers this.
        if (ptsDiff >= maxPtsDiffUs) {
            DebugLog.logWarning("AudioDecoder", "[AQHCLog] last pts diff is too big: " + ptsDiff / 1000 + " ms");
            // Shift the output time base by the jump so following frames are not delayed by it.
            mFirstFrameOutputMsec -= ptsDiff / 1000;
            mDecoder.releaseOutputBuffer(bufIndex, false);
            return;
        }

        ByteBuffer buffer = mOutputBuffers[bufIndex];

        // The per-index copies are needed because the codec reclaims the buffer at
        // releaseOutputBuffer. They are allocated at twice the current size, so small size changes
        // do not allocate again.
        if (decodedBuffers == null  || decodedBuffers.length < mOutputBuffers.length) {
            decodedBuffers = new byte[mOutputBuffers.length][];
        }

        if (decodedBuffers[bufIndex] == null || decodedBuffers[bufIndex].length < bufferInfo.size) {
            decodedBuffers[bufIndex] = new byte[bufferInfo.size * 2];
        }

        buffer.get(decodedBuffers[bufIndex], 0, bufferInfo.size);
        ((Buffer) buffer).clear();

        long timeToSleepMilliSec = 0;

        // Only the very first rendered buffer skips waiting. Later ones wait until the output time
        // base plus their pts, e.g. base 10,000 ms, pts 200 ms and now 10,150 ms give a 50 ms
        // sleep.
        if(mLastRenderFramePtsUs != 0) {
            long packetTimeStamp =  bufferInfo.presentationTimeUs / 1000;
            timeToSleepMilliSec = (mFirstFrameOutputMsec + packetTimeStamp) - now;
        }


        mLastRenderFramePtsUs = bufferInfo.presentationTimeUs;

        DecodingEventListener decodingEventListener = mDecodingEventListener;
        if (decodingEventListener != null) {
            decodingEventListener.onAudioDecoded("channelDecoder" + mChannelKey,
                    decodedBuffers[bufIndex], bufferInfo.size, sampleRate, channelCount);
        }

        recordStats(bufferInfo.size);

        mDecoder.releaseOutputBuffer(bufIndex, false);

        // Late buffers produce zero or negative values, which sleepFor ignores.
        DecoderUtils.sleepFor(timeToSleepMilliSec);
    }

    @Override
    protected final long getRenderDelayMs() {
        return renderDelayUs / 1000;
    }
}
