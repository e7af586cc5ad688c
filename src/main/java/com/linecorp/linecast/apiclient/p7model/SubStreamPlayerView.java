/*
 * Immutable, serializable entry for one sub-stream: the streamer, a slot number, plain RTMP and
 * RTMP-over-TLS play URLs, and the stream status. getRealTimePlayUrl() picks between the two URLs,
 * preferring the rtmps one whenever it is non-empty. equals and hashCode cover all five fields and
 * delegate to StreamerTinyView and the StreamStatus enum for those parts.
 */
package com.linecorp.linecast.apiclient.p7model;

import android.text.TextUtils;

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;

import java.io.Serializable;

public final class SubStreamPlayerView implements Serializable {

    private static final long serialVersionUID = 756940909322972791L;

    private final StreamerTinyView streamer;

    private final int slotId;

    private final String rtmpPlayUrl;

    private final String rtmpsPlayUrl;

    private final StreamStatus status;

    public SubStreamPlayerView(StreamerTinyView streamer, int slotId, String rtmpPlayUrl, String rtmpsPlayUrl, StreamStatus status) {
        this.streamer = streamer;
        this.slotId = slotId;
        this.rtmpPlayUrl = rtmpPlayUrl;
        this.rtmpsPlayUrl = rtmpsPlayUrl;
        this.status = status;
    }

    /**
     * Checks the fields in declaration order and stops at the first difference. slotId is compared
     * as a primitive and the rest null-safely; for the status enum, equals means identity of the
     * constant.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SubStreamPlayerView)) return false;
        final SubStreamPlayerView other = (SubStreamPlayerView) o;
        final Object this$streamer = this.getStreamer();
        final Object other$streamer = other.getStreamer();
        if (this$streamer == null ? other$streamer != null : !this$streamer.equals(other$streamer)) return false;
        if (this.getSlotId() != other.getSlotId()) return false;
        final Object this$rtmpPlayUrl = this.getRtmpPlayUrl();
        final Object other$rtmpPlayUrl = other.getRtmpPlayUrl();
        if (this$rtmpPlayUrl == null ? other$rtmpPlayUrl != null : !this$rtmpPlayUrl.equals(other$rtmpPlayUrl))
            return false;
        final Object this$rtmpsPlayUrl = this.getRtmpsPlayUrl();
        final Object other$rtmpsPlayUrl = other.getRtmpsPlayUrl();
        if (this$rtmpsPlayUrl == null ? other$rtmpsPlayUrl != null : !this$rtmpsPlayUrl.equals(other$rtmpsPlayUrl))
            return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        return true;
    }

    /**
     * Adds slotId directly while null objects add 0, keeping the hash consistent with equals.
     */
    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $streamer = this.getStreamer();
        result = result * PRIME + ($streamer == null ? 0 : $streamer.hashCode());
        result = result * PRIME + this.getSlotId();
        final Object $rtmpPlayUrl = this.getRtmpPlayUrl();
        result = result * PRIME + ($rtmpPlayUrl == null ? 0 : $rtmpPlayUrl.hashCode());
        final Object $rtmpsPlayUrl = this.getRtmpsPlayUrl();
        result = result * PRIME + ($rtmpsPlayUrl == null ? 0 : $rtmpsPlayUrl.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 0 : $status.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "SubStreamPlayerView(streamer=" + this.getStreamer() + ", slotId=" + this.getSlotId() + ", rtmpPlayUrl=" + this.getRtmpPlayUrl() + ", rtmpsPlayUrl=" + this.getRtmpsPlayUrl() + ", status=" + this.getStatus() + ")";
    }

    public final StreamerTinyView getStreamer() {
        return this.streamer;
    }

    public final int getSlotId() {
        return slotId;
    }

    public final String getRtmpPlayUrl() {
        return this.rtmpPlayUrl;
    }

    public final String getRtmpsPlayUrl() {
        return this.rtmpsPlayUrl;
    }

    public final StreamStatus getStatus() {
        return this.status;
    }

    public final String getRealTimePlayUrl() {
        return TextUtils.isEmpty(rtmpsPlayUrl) ? rtmpPlayUrl : rtmpsPlayUrl;
    }
}
