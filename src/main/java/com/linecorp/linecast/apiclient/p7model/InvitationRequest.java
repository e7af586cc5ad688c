/*
 * Immutable request carrying only a stream id; @Value supplies its getter, equality and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode
public class InvitationRequest {
    private final String streamId;

    public InvitationRequest(String streamId) {
        this.streamId = streamId;
    }
}
