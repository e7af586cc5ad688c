/*
 * Immutable request naming a gift item and a stream together with a free-text message and an
 * optional multi-audio id; all are stored unchecked, and Lombok supplies getters, equality and
 * toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class SendPremiumGiftRequest {
    @Getter
    private final String itemId;
    @Getter
    private final String streamId;
    @Getter
    private final String message;
    @Getter
    private final String multiAudioId;

    public SendPremiumGiftRequest(String itemId, String streamId, String message) {
        this(itemId, streamId, message, null);
    }

    public SendPremiumGiftRequest(String itemId, String streamId, String message, String multiAudioId) {
        this.itemId = itemId;
        this.streamId = streamId;
        this.message = message;
        this.multiAudioId = multiAudioId;
    }
}
