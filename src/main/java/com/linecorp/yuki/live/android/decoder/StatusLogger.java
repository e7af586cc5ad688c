/*
 * While running, a Timer task fires every 10 s. It refreshes the decoder's DecodeStats from queue
 * sizes, receiver metrics and buffered time, then writes them as an ordered key/value map to the
 * receiver's player log under udid. The decoder is held only weakly, and the task skips a run when
 * the decoder is gone or has no stats. start and stop are synchronized and idempotent, and a
 * non-null timer is what marks the logger as running.
 */
package com.linecorp.yuki.live.android.decoder;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.communicator.RTMPReceiver;
import com.linecorp.yuki.live.android.model.PlayParam;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class StatusLogger {
    private long intervalMs = 10000;
    Object lock = new Object();
    String udid;
    /**
     * A weak reference, so the logger's timer does not keep the decoder reachable.
     */
    WeakReference<ChannelDecoder> decoderRef;
    RTMPReceiver receiver;
    private Timer timer;

    private static final String logTag = "n";

    public StatusLogger(ChannelDecoder decoder, PlayParam playParam, RTMPReceiver receiver) {
        decoderRef = new WeakReference<>(decoder);
        this.udid = playParam.getUdid();
        this.receiver = receiver;
    }

    private boolean isRunning() {
        return timer != null;
    }

    public synchronized void start() {
        DebugLog.logDebug(logTag,"start is called");
        if (isRunning()) {
            return;
        }
        timer = new Timer("StatusTimer");
        // The first run comes one interval after start, then one every interval.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ChannelDecoder decoder = decoderRef.get();
                final DecodeStats stats;
                if (decoder == null || decoder.stats == null) {
                    stats = null;
                } else {
                    stats = decoder.stats;
                    // These fields receive queue sizes as packet counts.
                    stats.videoBufferUs = decoder.getVideoQueueSize();
                    stats.audioBufferUs = decoder.getAudioQueueSize();

                    // Read into a local once, so every receiver call in this run uses the same
                    // instance.
                    RTMPReceiver receiver = StatusLogger.this.receiver;

                    if (receiver != null) {
                        stats.accumulatedLatency = receiver.getAccumulatedTransfer(stats.channelKey);
                        stats.rttMs = receiver.getRoundTripTime(stats.channelKey);
                        // The receiving rate is divided by 1000, for example 2,500,000 becomes
                        // 2500.
                        stats.bitrate = receiver.getChannelReceivingRate(stats.channelKey) / 1000;
                        stats.videoTimeMs = receiver.getFirstVideoTime(stats.channelKey);
                        stats.audioTimeMs = receiver.getFirstAudioTime(stats.channelKey);
                        stats.asyncMode = receiver.getAsyncMode_native(receiver.nativeHandle, stats.channelKey);
                    }
                    stats.delayMs = decoder.getBufferedTimeMs();
                }

                if (stats != null) {
                    // The lock only serializes building and writing the map within this logger.
                    synchronized (lock) {
                        // LinkedHashMap keeps insertion order, so the keys are written in the
                        // order listed.
                        Map<String, String> metaData = new LinkedHashMap<>();

                        metaData.put("recc", String.valueOf(stats.receiveCount));
                        metaData.put("bufc", String.valueOf(stats.bufferCount));
                        metaData.put("vbus", String.valueOf(stats.videoBufferUs));
                        metaData.put("abus", String.valueOf(stats.audioBufferUs));
                        metaData.put("br", String.valueOf(stats.bitrate));
                        metaData.put("delay", String.valueOf(stats.delayMs));
                        metaData.put("rtt", String.valueOf(stats.rttMs));
                        metaData.put("accu", String.valueOf(stats.accumulatedLatency));
                        metaData.put("vTime", String.valueOf(stats.videoTimeMs));
                        metaData.put("aTime", String.valueOf(stats.audioTimeMs));
                        metaData.put("async", String.valueOf(stats.asyncMode));

                        // Uses the receiver field again here, so it is null-checked before use.
                        if (receiver != null) {
                            receiver.writePlayerLog(udid, metaData);
                        }
                    }
                }
            }
        }, intervalMs, intervalMs);
        DebugLog.logDebug(logTag, "PlayerNeloLogger is started");
    }

    public synchronized void stop() {
        if (!isRunning()) {
            return;
        }

        // Timer.cancel stops future runs but lets a run already in progress finish. A cancelled
        // Timer cannot be reused, so the field is nulled and start builds a new one.
        timer.cancel();
        timer = null;
        DebugLog.logDebug(logTag, "PlayerNeloLogger is stopped");
    }
}
