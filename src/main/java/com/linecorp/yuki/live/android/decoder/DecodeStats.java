/*
 * Mutable per-channel counters and measurements that StatusLogger fills and writes out. The
 * constructor also derives logId from the stream URL.
 */
package com.linecorp.yuki.live.android.decoder;

import com.linecorp.yuki.base.android.DebugLog;

import java.net.URI;
import java.net.URISyntaxException;

public final class DecodeStats {
    public String udid;
    public int channelKey;
    public long receiveCount;
    public long bufferCount;
    public long videoBufferUs;
    public long audioBufferUs;
    public long bitrate;
    public long delayMs;
    public long accumulatedLatency;
    public long rttMs;
    public long videoTimeMs;
    public long audioTimeMs;
    public boolean asyncMode;

    public String logId;

    private static final String logTag = "i";

    public DecodeStats(String udid, String url, int channelKey) {
        this.udid = udid;
        this.channelKey = channelKey;
        logId = null;

        try {
            URI uri = new URI(url);
            // logId is the URL's path component. It stays null if the URL does not parse, in which
            // case the stack trace is printed.
            logId = uri.getPath();
            DebugLog.logDebug(logTag, "[DCLog] LogId: " + logId);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        receiveCount = 0;
        bufferCount = 0;
        videoBufferUs = 0;
        audioBufferUs = 0;
    }

    /**
     * Times the channel was asked to restart receiving.
     */
    public long restartCount;
}
