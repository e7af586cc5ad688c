/*
 * Collects per-stream encoder counters and, at most once a minute unless sampling is forced, sends
 * them with the A/V report state as one custom log keyed by short codes. Each stream's counters
 * and the shared report state are then reset. Audio uses the same fields as video (the video-named
 * counters), and only the video instance's logId and flush data are reported.
 */
package com.linecorp.yuki.live.android.encoder;

import com.linecorp.yuki.effect.android.YukiLog2;
import com.linecorp.yuki.live.android.YukiLiveLogService;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One instance belongs to each encoder. Public counters are incremented directly by the encoder
 * and service code and cleared by logStats after each report.
 */
public class EncodeStats {
    private static final String logTag = "a";
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    public int reconnectCount;
    public int videoFrameCount;
    public int videoInputCount;
    public int videoInputErrorCount;
    /**
     * Reset to -1 rather than 0, so a report showing -1 means no profile mode was recorded since
     * the last reset.
     */
    public int videoProfileMode;
    public int videoQueueSize;
    public int videoSentCount;
    public int videoWriteCount;
    public int videoDroppedCount;
    public int videoEncodedCount;
    public int videoErrorCount;
    public String videoErrorMessage = "";
    /**
     * Wall-clock milliseconds set by markFlush and cleared by reset.
     */
    private long videoFlushStartMs;
    private String videoFlushReason = "";
    /**
     * Stays null when the session id cannot be parsed as a URI.
     */
    public String logId = null;
    public boolean isRunning;

    /**
     * The method returns silently if any argument is null. It does nothing unless 60 s have passed
     * since the last report or isSampling is true; for example, with lastLogTime = 100000 and now
     * = 150000, only a forced sample is logged.
     */
    public static void logStats(EncodeStats videoStats, EncodeStats audioStats, ReportState reportState, boolean isSampling) {
        long now = System.currentTimeMillis();

        if (videoStats == null || audioStats == null || reportState == null) {
            return;
        }

        if ((now - reportState.lastLogTime) < 60000 && !isSampling) {
            return;
        }

        // Whole seconds elapsed since markFlush. For example, a flush marked 4500 ms ago gives 4.
        // -1 means no flush was marked since the last reset.
        long flushTime = videoStats.videoFlushStartMs == 0 ? -1L
                : (System.currentTimeMillis() - videoStats.videoFlushStartMs) / 1000L;


        // LinkedHashMap keeps the insertion order, so the debug line and the sent log list keys in
        // the order written here.
        Map<String, String> logData = new LinkedHashMap<>();
        logData.put("vic", String.valueOf(videoStats.videoInputCount));
        logData.put("vsc", String.valueOf(videoStats.videoSentCount));
        logData.put("vec", String.valueOf(videoStats.videoEncodedCount));
        logData.put("vdc", String.valueOf(videoStats.videoDroppedCount));
        logData.put("vqs", String.valueOf(videoStats.videoQueueSize));
        logData.put("vie", String.valueOf(videoStats.videoInputErrorCount));
        logData.put("vpm", String.valueOf(videoStats.videoProfileMode));
        logData.put("vsec", String.valueOf(videoStats.videoFrameCount));
        logData.put("vwsc", String.valueOf(videoStats.videoWriteCount));
        logData.put("verrc", String.valueOf(videoStats.videoErrorCount));
        logData.put("verrm", videoStats.videoErrorMessage);
        logData.put("vflm", videoStats.videoFlushReason);
        logData.put("vflt", String.valueOf(flushTime));

        // The audio entries read the same counter fields as video. Report-level entries (espm,
        // isfs) follow them.
        logData.put("mrc", String.valueOf(audioStats.reconnectCount));
        logData.put("aic", String.valueOf(audioStats.videoInputCount));
        logData.put("asc", String.valueOf(audioStats.videoSentCount));
        logData.put("aec", String.valueOf(audioStats.videoEncodedCount));
        logData.put("adc", String.valueOf(audioStats.videoDroppedCount));
        logData.put("apm", String.valueOf(audioStats.videoProfileMode));
        logData.put("asec", String.valueOf(audioStats.videoFrameCount));
        logData.put("awsc", String.valueOf(audioStats.videoWriteCount));
        logData.put("aerrc", String.valueOf(audioStats.videoErrorCount));
        logData.put("aerrm", audioStats.videoErrorMessage);
        logData.put("espm", String.valueOf(reportState.lastSampleCount));
        logData.put("isfs", String.valueOf(isSampling));

        // Map.toString gives "{k=v, ...}". Removing the braces and turning "=" into ": " yields,
        // for example, "vic: 12, vsc: 10".
        YukiLog2.debug(logTag, "[ECLog] " + logData.toString().replaceAll("[{}]", "").replace("=", ": "));
        YukiLiveLogService.sendCustomLog(YukiLiveLogService.LogCategory.LIVE, videoStats.logId, YukiLiveLogService.LogRole.ENCODER, logData);

        // Counters restart after every report, so each report covers only the period since the
        // previous one. lastSampleCount is set to -1 so the next report shows no sample count
        // unless one is recorded.
        videoStats.reset();
        audioStats.reset();
        reportState.lastLogTime = now;
        reportState.lastSampleCount = -1;
    }

    /**
     * logId is the path part of the session URI. For example, a URI ending in "/live/abc" gives
     * "/live/abc".
     */
    public EncodeStats(String sessionId) {
        try {
            logId = new URI(sessionId).getPath();
            YukiLog2.debug(logTag, "[ECLog] logId: " + logId);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        isRunning = false;
        reset();
    }

    /**
     * Shared across both streams' reports. lastLogTime drives the 60 s throttle in logStats.
     */
    public static final class ReportState {
        public long lastLogTime;
        public int lastSampleCount;
    }

    /**
     * Clears every counter, the error text and the flush marker. Only logId and isRunning survive
     * a reset.
     */
    private void reset() {
        reconnectCount = 0;
        videoProfileMode = -1;
        videoInputCount = 0;
        videoSentCount = 0;
        videoInputErrorCount = 0;
        videoQueueSize = 0;
        videoEncodedCount = 0;
        videoDroppedCount = 0;
        videoFrameCount = 0;
        videoWriteCount = 0;
        videoErrorCount = 0;
        videoErrorMessage = "";
        videoFlushReason = "";
        videoFlushStartMs = 0;
    }

    public final void markFlush(String reason) {
        this.videoFlushReason = reason;
        this.videoFlushStartMs = System.currentTimeMillis();
    }
}
