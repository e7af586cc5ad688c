/*
 * Immutable request carrying a target user id, a stream id and a yukiVersion string; Lombok
 * supplies getters, field-based equals/hashCode and toString, and the constructor checks no
 * argument for null.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class SendGuestcallInvitationRequest {
    @Getter
    private final String targetUserId;
    @Getter
    private final String streamId;
    @Getter
    private final String yukiVersion;

    public SendGuestcallInvitationRequest(String targetUserId, String streamId, String yukiVersion) {
        this.targetUserId = targetUserId;
        this.streamId = streamId;
        this.yukiVersion = yukiVersion;
    }
}
