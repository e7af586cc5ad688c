/*
 * Immutable view pairing an int expiresTime with a stream id; @Value supplies the getters,
 * equality and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode
public class InvitationResponseView {
    private final int expiresTime;
    private final String streamId;

    public InvitationResponseView(int expiresTime, String streamId) {
        this.expiresTime = expiresTime;
        this.streamId = streamId;
    }
}
