/*
 * Immutable request body naming one streamer by its id.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class StreamerIdRequest {
    String streamerId;
}
