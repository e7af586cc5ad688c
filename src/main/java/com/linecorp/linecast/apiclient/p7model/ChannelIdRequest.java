/*
 * Immutable request holding a single channel ID, with Lombok-generated constructor and getter.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

/**
 *   * channelId：string type
 */
@Value
public class ChannelIdRequest {

    private final String channelId;
}
