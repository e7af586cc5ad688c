/*
 * Immutable request pairing a target user id with a stream id; Lombok's @Value supplies the
 * getters, equality and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode
public class InvitationMasterRequest {
    private final String targetUserId;
    private final String streamId;

    public InvitationMasterRequest(String targetUserId, String streamId) {
        this.targetUserId = targetUserId;
        this.streamId = streamId;
    }
}
