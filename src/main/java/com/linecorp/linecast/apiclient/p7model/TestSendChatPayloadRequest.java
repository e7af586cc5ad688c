/*
 * Immutable request that pairs a stream id with a chat Payload; Lombok generates the constructor
 * and accessors.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.p7chat.model.Payload;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class TestSendChatPayloadRequest {
    private final String streamId;
    private final Payload payload;
}
