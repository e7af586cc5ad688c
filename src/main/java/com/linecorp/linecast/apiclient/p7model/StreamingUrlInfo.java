/*
 * Immutable, serializable bundle of a stream id, stream key, streaming URL and the
 * StreamingQuality settings. getRtmpUrl() joins the URL and key into one string with a slash.
 * equals and hashCode cascade into StreamingQuality, so two infos match only when their quality
 * settings match too.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

public final class StreamingUrlInfo implements Serializable {

    private static final long serialVersionUID = 5529352813026819999L;

    private final String streamId;

    private final String streamKey;

    private final String streamingUrl;

    /**
     * May be null; equals, hashCode and toString all handle a null quality.
     */
    private final StreamingQuality quality;

    public StreamingUrlInfo(String streamId, String streamKey, String streamingUrl, StreamingQuality quality) {
        this.streamId = streamId;
        this.streamKey = streamKey;
        this.streamingUrl = streamingUrl;
        this.quality = quality;
    }

    /**
     * Null-safe comparison of all four fields; the quality check delegates to
     * StreamingQuality.equals, which compares all eight of its settings.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof StreamingUrlInfo)) return false;
        final StreamingUrlInfo other = (StreamingUrlInfo) o;
        final Object this$streamId = this.getStreamId();
        final Object other$streamId = other.getStreamId();
        if (this$streamId == null ? other$streamId != null : !this$streamId.equals(other$streamId)) return false;
        final Object this$streamKey = this.getStreamKey();
        final Object other$streamKey = other.getStreamKey();
        if (this$streamKey == null ? other$streamKey != null : !this$streamKey.equals(other$streamKey)) return false;
        final Object this$streamingUrl = this.getStreamingUrl();
        final Object other$streamingUrl = other.getStreamingUrl();
        if (this$streamingUrl == null ? other$streamingUrl != null : !this$streamingUrl.equals(other$streamingUrl))
            return false;
        final Object this$quality = this.getQuality();
        final Object other$quality = other.getQuality();
        if (this$quality == null ? other$quality != null : !this$quality.equals(other$quality)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Same 59-multiplier scheme as StreamingQuality, with a null quality adding 0 instead of
        // calling its hashCode.
        final int PRIME = 59;
        int result = 1;
        final Object $streamId = this.getStreamId();
        result = result * PRIME + ($streamId == null ? 0 : $streamId.hashCode());
        final Object $streamKey = this.getStreamKey();
        result = result * PRIME + ($streamKey == null ? 0 : $streamKey.hashCode());
        final Object $streamingUrl = this.getStreamingUrl();
        result = result * PRIME + ($streamingUrl == null ? 0 : $streamingUrl.hashCode());
        final Object $quality = this.getQuality();
        result = result * PRIME + ($quality == null ? 0 : $quality.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "StreamingUrlInfo(streamId=" + this.getStreamId() + ", streamKey=" + this.getStreamKey() + ", streamingUrl=" + this.getStreamingUrl() + ", quality=" + this.getQuality() + ")";
    }

    public final String getStreamId() {
        return this.streamId;
    }

    public final String getStreamKey() {
        return this.streamKey;
    }

    public final String getStreamingUrl() {
        return this.streamingUrl;
    }

    public final StreamingQuality getQuality() {
        return this.quality;
    }

    public final String getRtmpUrl() {
        return this.getStreamingUrl() + "/" + this.getStreamKey();
    }
}
