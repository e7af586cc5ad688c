/*
 * Immutable request listing user ids to invite to one stream; the list is kept by reference, and
 * Lombok generates getters, equality and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class SendInvitationRequest {
    @Getter
    private final String streamId;
    @Getter
    private final List<String> userIds;

    public SendInvitationRequest(String streamId, List<String> userIds) {
        this.streamId = streamId;
        this.userIds = userIds;
    }
}
