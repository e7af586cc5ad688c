package com.linecorp.yuki.live.android.model;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.ContentService;

/**
 * Player set-up: the channel settings of ChannelParam plus the content service and server zone, the
 * buffering and delay limits, the media source type and the log identity.
 */
@Keep
public class PlayParam extends ChannelParam {
    private ContentService cms = ContentService.LIVE;
    private ContentService.ServerZone serverZone = ContentService.ServerZone.kServerZoneReal;
    private long startBufferLengthMs;
    private long recoverBufferLengthMs;
    private int playDelayLimitMs;
    private int sourcetype;
    private String udid = "";
    private String logServerUrl = "";

    @Keep
    public PlayParam() {
    }

    public ContentService getCms() {
        return cms;
    }

    public void setCms(ContentService cms) {
        this.cms = cms;
    }

    public ContentService.ServerZone getServerZone() {
        return serverZone;
    }

    public void setServerZone(ContentService.ServerZone serverZone) {
        this.serverZone = serverZone;
    }

    /**
     * The buffer to fill before playback starts, and before it resumes after a stall.
     */
    public void setBufferLengthMs(long startBufferLengthMs, long recoverBufferLengthMs) {
        this.startBufferLengthMs = startBufferLengthMs;
        this.recoverBufferLengthMs = recoverBufferLengthMs;
    }

    public long getStartBufferLengthMs() {
        return startBufferLengthMs;
    }

    public long getRecoverBufferLengthMs() {
        return recoverBufferLengthMs;
    }

    public int getPlayDelayLimitMs() {
        return playDelayLimitMs;
    }

    public void setPlayDelayLimitMs(int playDelayLimitMs) {
        this.playDelayLimitMs = playDelayLimitMs;
    }

    public int getSourcetype() {
        return sourcetype;
    }

    public void setSourcetype(int sourcetype) {
        this.sourcetype = sourcetype;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getLogServerUrl() {
        return logServerUrl;
    }
}
