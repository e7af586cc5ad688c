/*
 * Immutable request body naming a gift item and the stream it goes to; Lombok generates the
 * getters, field-based equality and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class SendGiftRequest {
    @Getter
    private final String itemId;
    @Getter
    private final String streamId;

    public SendGiftRequest(String itemId, String streamId) {
        this.itemId = itemId;
        this.streamId = streamId;
    }
}
