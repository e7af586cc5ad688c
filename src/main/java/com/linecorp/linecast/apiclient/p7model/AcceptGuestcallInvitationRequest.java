/*
 * Immutable value holding a stream id and a version string, with equality, hashing and printing
 * based on both fields. Instances are filled once by the constructor and only read afterwards
 * through the getters.
 */
package com.linecorp.linecast.apiclient.p7model;

public final class AcceptGuestcallInvitationRequest {
    private final String streamId;
    private final String yukiVersion;

    /**
     * Two requests are equal only when both fields match, and a null field matches only another
     * null. Because the class is final, the instanceof test keeps equals symmetric.
     */
    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AcceptGuestcallInvitationRequest)) return false;
        final AcceptGuestcallInvitationRequest other = (AcceptGuestcallInvitationRequest) o;
        final Object this$streamId = this.getStreamId();
        final Object other$streamId = other.getStreamId();
        if (this$streamId == null ? other$streamId != null : !this$streamId.equals(other$streamId)) return false;
        final Object this$yukiVersion = this.getYukiVersion();
        final Object other$yukiVersion = other.getYukiVersion();
        if (this$yukiVersion == null ? other$yukiVersion != null : !this$yukiVersion.equals(other$yukiVersion))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts at 1 and folds in each field as result * 59 plus its hash, with null counted as
        // 0; with both fields null this gives (1*59+0)*59+0 = 3481.
        final int PRIME = 59;
        int result = 1;
        final Object $streamId = this.getStreamId();
        result = result * PRIME + ($streamId == null ? 0 : $streamId.hashCode());
        final Object $yukiVersion = this.getYukiVersion();
        result = result * PRIME + ($yukiVersion == null ? 0 : $yukiVersion.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "AcceptGuestcallInvitationRequest(streamId=" + this.getStreamId() + ", yukiVersion=" + this.getYukiVersion() + ")";
    }

    public AcceptGuestcallInvitationRequest(final String streamId, final String yukiVersion) {
        this.streamId = streamId;
        this.yukiVersion = yukiVersion;
    }

    public final String getStreamId() {
        return this.streamId;
    }

    public final String getYukiVersion() {
        return this.yukiVersion;
    }
}
