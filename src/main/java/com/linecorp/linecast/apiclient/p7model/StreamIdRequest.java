/*
 * Immutable request holding one stream ID, set only through the Lombok-generated constructor.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public final class StreamIdRequest {
    private final String streamId;
}
