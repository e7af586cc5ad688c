/*
 * Immutable, serializable pairing of a streamer with a StreamingUrlInfo held as its recorder info.
 * equals and hashCode combine both parts null-safely, so equality reaches down through
 * StreamingUrlInfo into its StreamingQuality settings.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

public final class SubStreamRecorderView implements Serializable {

    private static final long serialVersionUID = -5660186177059334808L;

    private final StreamerTinyView streamer;

    private final StreamingUrlInfo recorderInfo;

    public SubStreamRecorderView(StreamerTinyView streamer, StreamingUrlInfo recorderInfo) {
        this.streamer = streamer;
        this.recorderInfo = recorderInfo;
    }

    /**
     * Two views match only when both the streamer and the full recorder info, including the stream
     * key and quality, compare equal; two null parts count as equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SubStreamRecorderView)) return false;
        final SubStreamRecorderView other = (SubStreamRecorderView) o;
        final Object this$streamer = this.getStreamer();
        final Object other$streamer = other.getStreamer();
        if (this$streamer == null ? other$streamer != null : !this$streamer.equals(other$streamer)) return false;
        final Object this$recorderInfo = this.getRecorderInfo();
        final Object other$recorderInfo = other.getRecorderInfo();
        if (this$recorderInfo == null ? other$recorderInfo != null : !this$recorderInfo.equals(other$recorderInfo))
            return false;
        return true;
    }

    /**
     * An all-null instance hashes to 1*59*59 = 3481, since each null part adds 0 after multiplying
     * by 59.
     */
    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $streamer = this.getStreamer();
        result = result * PRIME + ($streamer == null ? 0 : $streamer.hashCode());
        final Object $recorderInfo = this.getRecorderInfo();
        result = result * PRIME + ($recorderInfo == null ? 0 : $recorderInfo.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "SubStreamRecorderView(streamer=" + this.getStreamer() + ", recorderInfo=" + this.getRecorderInfo() + ")";
    }

    public final StreamerTinyView getStreamer() {
        return this.streamer;
    }

    public final StreamingUrlInfo getRecorderInfo() {
        return this.recorderInfo;
    }
}
