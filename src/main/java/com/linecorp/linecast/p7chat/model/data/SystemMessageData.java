/*
 * Immutable value holding one system event from the chat connection: an event type, a more
 * specific code, and optional extra data. Gson maps the wire strings to enum constants through the
 * SerializedName annotations, and Lombok generates equality and the string form over all instance
 * fields. The nested ExtraDataDTO carries per-event details: a user, an end time and a restriction
 * reason.
 */
package com.linecorp.linecast.p7chat.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class SystemMessageData implements Serializable {
    private static final long serialVersionUID = -5628134703911414622L;

    public enum EventType {
        @SerializedName("connectionConnected") CONNECTION_CONNECTED,
        @SerializedName("connectionClosed") CONNECTION_CLOSED,
        @SerializedName("authError") AUTH_ERROR,
        @SerializedName("chatFinished") CHAT_FINISHED,
        @SerializedName("commentRestricted") COMMENT_RESTRICTED,
    }

    /**
     * The numeric prefixes line up with EventType: 01xxx are connection codes, 02xxx auth errors,
     * 03xxx chat finished and 05xxx comment restriction. An incoming value must match one of these
     * strings exactly to map to a constant.
     */
    public enum Code {
        @SerializedName("01000") CONNECTION_CONNECTED,
        @SerializedName("01001") CONNECTION_CLOSED_RETRYABLE,
        @SerializedName("01002") CONNECTION_CLOSED_NOT_RETRYABLE,
        @SerializedName("02000") AUTH_ERROR_INVALID_TOKEN,
        @SerializedName("02001") AUTH_ERROR_LACK_HEADER,
        @SerializedName("02002") AUTH_ERROR_FORBIDDEN_ACTION,
        @SerializedName("03000") CHAT_FINISHED,
        @SerializedName("05000") COMMENT_RESTRICTED,
    }

    public enum CommentRestrictedReason {
        @SerializedName("PR01") PORNOGRAPHY,
        @SerializedName("PR02") HARASSMENT,
        @SerializedName("PR03") SUICIDE,
        @SerializedName("PR04") VIOLENCE,
        @SerializedName("PR05") ADVERTISEMENT,
        @SerializedName("PR06") SCAM,
        @SerializedName("PR07") PRIVACY,
        @SerializedName("PR99") OTHERS,
    }

    @Getter private final EventType eventType;
    @Getter private final Code code;
    @Getter private final ExtraDataDTO extraData;

    /**
     * This field is final with a constant initializer and the constructor never assigns it, so
     * isRetry() always returns false.
     */
    @Getter private final boolean retry = false;

    public SystemMessageData(final EventType eventType, final Code code, final ExtraDataDTO extraData) {
        this.eventType = eventType;
        this.code = code;
        this.extraData = extraData;
    }

    @ToString
    @EqualsAndHashCode
    public static final class ExtraDataDTO implements Serializable {
        private static final long serialVersionUID = 1935925008055848826L;

        @Getter private final User user;
        /**
         * Boxed Long, so it can be null when the event carries no end time.
         */
        @Getter private final Long endAt;
        /**
         * The JSON key is reasonCode, not the field name, and its values are the PRxx strings
         * declared on CommentRestrictedReason.
         */
        @Getter @SerializedName("reasonCode") private final CommentRestrictedReason commentRestrictedReason;

        public ExtraDataDTO(final User user, final Long endAt, final CommentRestrictedReason commentRestrictedReason) {
            this.user = user;
            this.endAt = endAt;
            this.commentRestrictedReason = commentRestrictedReason;
        }
    }

}
