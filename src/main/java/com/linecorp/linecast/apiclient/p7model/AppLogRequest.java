/*
 * Immutable record of an action name, a stream id and a StreamStatus, with value equality across
 * all three. The constructor fills it once, the getters read it, and nothing changes it after
 * construction.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;

public final class AppLogRequest {
    private final String action;
    private final String streamId;
    private final StreamStatus streamStatus;

    /**
     * No argument is checked, so any of the three may be null; equals, hashCode and toString all
     * accept null fields.
     */
    public AppLogRequest(final String action, final String streamId, final StreamStatus streamStatus) {
        this.action = action;
        this.streamId = streamId;
        this.streamStatus = streamStatus;
    }

    /**
     * Checks action, then streamId, then streamStatus, and returns false at the first mismatch. A
     * null field matches only null. streamStatus is compared through its own equals.
     */
    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AppLogRequest)) return false;
        final AppLogRequest other = (AppLogRequest) o;
        final Object this$action = this.getAction();
        final Object other$action = other.getAction();
        if (this$action == null ? other$action != null : !this$action.equals(other$action)) return false;
        final Object this$streamId = this.getStreamId();
        final Object other$streamId = other.getStreamId();
        if (this$streamId == null ? other$streamId != null : !this$streamId.equals(other$streamId)) return false;
        final Object this$streamStatus = this.getStreamStatus();
        final Object other$streamStatus = other.getStreamStatus();
        if (this$streamStatus == null ? other$streamStatus != null : !this$streamStatus.equals(other$streamStatus))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the three fields in declaration order with multiplier 59, adding 0 for null.
        // Because of this order, swapping the action and streamId values gives a different hash
        // even though the same strings are present.
        final int PRIME = 59;
        int result = 1;
        final Object $action = this.getAction();
        result = result * PRIME + ($action == null ? 0 : $action.hashCode());
        final Object $streamId = this.getStreamId();
        result = result * PRIME + ($streamId == null ? 0 : $streamId.hashCode());
        final Object $streamStatus = this.getStreamStatus();
        result = result * PRIME + ($streamStatus == null ? 0 : $streamStatus.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "AppLogRequest(action=" + this.getAction() + ", streamId=" + this.getStreamId() + ", streamStatus=" + this.getStreamStatus() + ")";
    }

    public final String getAction() {
        return this.action;
    }

    public final String getStreamId() {
        return this.streamId;
    }

    public final StreamStatus getStreamStatus() {
        return this.streamStatus;
    }
}
