/*
 * Immutable request value carrying a schedule id and a yukiVersion string; unlike its sibling
 * views it does not implement Serializable.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.ToString;
import lombok.Value;

@Value
@ToString
public class ChannelStreamRegistrationRequest {
    private final long scheduleId;
    private final String yukiVersion;

    public ChannelStreamRegistrationRequest(long scheduleId, String yukiVersion) {
        this.scheduleId = scheduleId;
        this.yukiVersion = yukiVersion;
    }
}
