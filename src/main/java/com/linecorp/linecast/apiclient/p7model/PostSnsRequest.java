/*
 * Immutable request body that carries a stream id, a message text and the list of SnsType targets
 * to post to. All three values are fixed in the constructor and read back through getters. equals,
 * hashCode and toString are built from the same three getters in the same order, so two requests
 * with equal fields compare equal and hash alike.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.SnsType;

import java.util.List;

public final class PostSnsRequest {

    private final String streamId;
    private final String message;
    /**
     * The list reference is stored as passed, not copied, so later changes to the caller's list
     * show up through getSns and in equals and hashCode.
     */
    private final List<SnsType> sns;

    public PostSnsRequest(final String streamId, final String message, final List<SnsType> sns) {
        this.streamId = streamId;
        this.message = message;
        this.sns = sns;
    }

    public final String getStreamId() {
        return streamId;
    }

    public final String getMessage() {
        return message;
    }

    public final List<SnsType> getSns() {
        return sns;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PostSnsRequest)) {
            return false;
        }
        final PostSnsRequest other = (PostSnsRequest) o;
        final Object this$streamId = this.getStreamId();
        final Object other$streamId = other.getStreamId();
        // Null-tolerant check: two null ids count as equal and a null against a non-null does not;
        // otherwise String.equals decides.
        if (this$streamId == null ? other$streamId != null : !this$streamId.equals(other$streamId)) {
            return false;
        }
        final Object this$message = this.getMessage();
        final Object other$message = other.getMessage();
        if (this$message == null ? other$message != null : !this$message.equals(other$message)) {
            return false;
        }
        final Object this$sns = this.getSns();
        final Object other$sns = other.getSns();
        // Comparison follows List.equals, so the SnsType entries must match one for one in the
        // same order.
        if (this$sns == null ? other$sns != null : !this$sns.equals(other$sns)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $streamId = this.getStreamId();
        result = result * PRIME + ($streamId == null ? 0 : $streamId.hashCode());
        final Object $message = this.getMessage();
        result = result * PRIME + ($message == null ? 0 : $message.hashCode());
        final Object $sns = this.getSns();
        result = result * PRIME + ($sns == null ? 0 : $sns.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "PostSnsRequest(streamId=" + this.getStreamId() + ", message=" + this.getMessage() + ", sns=" + this.getSns() + ")";
    }
}
