/*
 * Immutable pairing of a stream id with an ObsInfo value; two requests are equal only when both
 * parts are equal.
 */
package com.linecorp.linecast.apiclient.p7model;

public final class ApplyInvitationRequest {
    private final String streamId;
    private final ObsInfo imageInfo;

    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ApplyInvitationRequest)) return false;
        final ApplyInvitationRequest other = (ApplyInvitationRequest) o;
        final Object this$streamId = this.getStreamId();
        final Object other$streamId = other.getStreamId();
        if (this$streamId == null ? other$streamId != null : !this$streamId.equals(other$streamId)) return false;
        final Object this$imageInfo = this.getImageInfo();
        final Object other$imageInfo = other.getImageInfo();
        if (this$imageInfo == null ? other$imageInfo != null : !this$imageInfo.equals(other$imageInfo)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds streamId and then imageInfo with multiplier 59, treating null as 0. imageInfo
        // contributes ObsInfo.hashCode(), which must agree with ObsInfo.equals for requests to
        // behave correctly in hash-based collections.
        final int PRIME = 59;
        int result = 1;
        final Object $streamId = this.getStreamId();
        result = result * PRIME + ($streamId == null ? 0 : $streamId.hashCode());
        final Object $imageInfo = this.getImageInfo();
        result = result * PRIME + ($imageInfo == null ? 0 : $imageInfo.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "ApplyInvitationRequest(streamId=" + this.getStreamId() + ", imageInfo=" + this.getImageInfo() + ")";
    }

    public ApplyInvitationRequest(final String streamId, final ObsInfo imageInfo) {
        this.streamId = streamId;
        this.imageInfo = imageInfo;
    }

    public final String getStreamId() {
        return this.streamId;
    }

    public final ObsInfo getImageInfo() {
        return this.imageInfo;
    }
}
