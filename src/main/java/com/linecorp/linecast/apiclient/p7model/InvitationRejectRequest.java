/*
 * Immutable request carrying a reason string and a stream id, with Lombok-generated getters and
 * equality.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode
public class InvitationRejectRequest {
    /**
     * Two reason values offered as constants; the constructor accepts any string, so neither value
     * is enforced.
     */
    public static final String ReasonNone = "NONE";
    public static final String ReasonUnSupportedDevice = "UNSUPPORTED_DEVICE";

    private final String reason;
    private final String streamId;

    public InvitationRejectRequest(String reason, String streamId) {
        this.reason = reason;
        this.streamId = streamId;
    }
}
