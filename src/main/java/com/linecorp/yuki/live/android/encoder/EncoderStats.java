/*
 * Per-stream encoder counters. logStats joins one video and one audio instance into a key/value
 * report, logs it and sends it through YukiLiveLogService. It reports at most once per 60 seconds
 * unless the call is final, then resets both counter sets and marks the timer.
 */
package com.linecorp.yuki.live.android.encoder;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.YukiLiveLogService;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encoder counters collected for stats logging.
 */

public final class EncoderStats {

    /**
     * Shared across reports: the time of the last report and a samples-per-minute value, which
     * markReported sets to -1.
     */
    public static final class ReportTimer {
        public int encoderSamplesPerMinute;
        public long lastReportTime;

        public final void markReported(long systemCurrentTimeMs) {
            lastReportTime = systemCurrentTimeMs;
            encoderSamplesPerMinute = -1;
        }

    }

    private static final String TAG = "i";
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");

    public static void logStats(EncoderStats video, EncoderStats audio, ReportTimer timer, boolean isFinal) {
        long systemCurrentTimeMs = System.currentTimeMillis();
        // Returns silently if any input is missing, without touching any counters.
        if (video == null || audio == null || timer == null) {
            return;
        }
        // Example: last report at 10,000 ms and now 65,000 ms is 55,000 < 60,000, so the call
        // returns unless final; lastReportTime starts at 0, so the first call reports.
        if (systemCurrentTimeMs - timer.lastReportTime < 60_000 && !isFinal) {
            return;
        }
        // LinkedHashMap keeps insertion order, so the log line lists the keys in the order written
        // here.
        Map<String, String> logData = new LinkedHashMap<>();
        logData.put("vec", String.valueOf(video.videoEncodedCount));
        logData.put("vdc", String.valueOf(video.videoDroppedCount));
        logData.put("verrc", String.valueOf(video.videoErrorCount));
        logData.put("verrm", video.videoErrorMessage);
        logData.put("mrc", String.valueOf(audio.muxedCount));
        logData.put("aic", String.valueOf(audio.audioInputCount));
        // The audio instance keeps its encode, drop and error counts in the video-named fields,
        // reported under audio keys.
        logData.put("aec", String.valueOf(audio.videoEncodedCount));
        logData.put("adc", String.valueOf(audio.videoDroppedCount));
        logData.put("asec", String.valueOf(audio.audioSentCount));
        logData.put("awsc", String.valueOf(audio.audioWriteSkippedCount));
        logData.put("aerrc", String.valueOf(audio.videoErrorCount));
        logData.put("aerrm", audio.videoErrorMessage);
        logData.put("espm", String.valueOf(timer.encoderSamplesPerMinute));
        logData.put("isfs", String.valueOf(isFinal));

        // Example: the map text "{vec=1, vdc=0}" becomes "vec: 1, vdc: 0".
        DebugLog.logDebug(TAG, "[ECLog] " + logData.toString().replaceAll("[{}]", "").replace("=", ": "));

        YukiLiveLogService.sendCustomLog(YukiLiveLogService.LogCategory.LIVE, video.logId, YukiLiveLogService.LogRole.ENCODER, logData);

        video.resetCounters();
        audio.resetCounters();
        timer.markReported(systemCurrentTimeMs);
    }

    public EncoderStats(String uri) {
        try {
            // The log id is the URI path; if parsing fails, logId stays null.
            this.logId = new URI(uri).getPath();
            DebugLog.logDebug(TAG, "[ECLog] logId: " + this.logId);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        resetCounters();
    }

    /**
     * inputFrameCount and encodedFrameCount are not cleared here, so they keep counting across
     * reports.
     */
    private void resetCounters() {
        muxedCount = 0;
        audioInputCount = 0;
        videoEncodedCount = 0;
        videoDroppedCount = 0;
        audioSentCount = 0;
        audioWriteSkippedCount = 0;
        videoErrorCount = 0;
        videoErrorMessage = "";
    }

    public String logId = null;

    public int muxedCount;
    public int audioInputCount;
    public int videoEncodedCount;
    public int videoDroppedCount;
    public int audioSentCount;
    public int audioWriteSkippedCount;
    public int videoErrorCount;
    public String videoErrorMessage = "";
    public int inputFrameCount;
    public int encodedFrameCount;
}
