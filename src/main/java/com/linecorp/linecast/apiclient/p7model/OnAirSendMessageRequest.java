/*
 * Pairs a stream id with message text in an immutable value object. Its equals, hashCode and
 * toString cover both fields.
 */
package com.linecorp.linecast.apiclient.p7model;

public final class OnAirSendMessageRequest {

    private final String streamId;
    private final String message;


    /**
     * Stores both strings as given. Null is accepted for either, and the other methods handle it.
     */
    public OnAirSendMessageRequest(String streamId, String message) {
        this.streamId = streamId;
        this.message = message;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        // instanceof rejects null and other types before any field is read.
        if (!(o instanceof OnAirSendMessageRequest)) return false;
        final OnAirSendMessageRequest other = (OnAirSendMessageRequest) o;
        final Object this$streamId = this.getStreamId();
        final Object other$streamId = other.getStreamId();
        if (this$streamId == null ? other$streamId != null : !this$streamId.equals(other$streamId)) return false;
        final Object this$message = this.getMessage();
        final Object other$message = other.getMessage();
        // Strings are compared with equals, so the text must match exactly, including case and
        // whitespace.
        if (this$message == null ? other$message != null : !this$message.equals(other$message)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $streamId = this.getStreamId();
        // With streamId "a" (hash 97), the result goes 1*59+97 = 156, then 156*59 = 9204 plus the
        // message's hash.
        result = result * PRIME + ($streamId == null ? 0 : $streamId.hashCode());
        final Object $message = this.getMessage();
        result = result * PRIME + ($message == null ? 0 : $message.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "OnAirSendMessageRequest(streamId=" + this.getStreamId() + ", message=" + this.getMessage() + ")";
    }

    public final String getStreamId() {
        return this.streamId;
    }

    public final String getMessage() {
        return this.message;
    }
}
