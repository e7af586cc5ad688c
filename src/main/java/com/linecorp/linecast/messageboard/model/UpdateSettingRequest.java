/*
 * Immutable request to change one room's chat setting.
 */
package com.linecorp.linecast.messageboard.model;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@Value
@EqualsAndHashCode
@ToString
public class UpdateSettingRequest {

    private final String roomId;
    /**
     * A boxed Boolean, unlike the primitive useChat in MessageSetting, so it can hold null and
     * must be checked before unboxing.
     */
    private final Boolean useChat;

    public UpdateSettingRequest(String roomId, Boolean useChat) {
        this.roomId = roomId;
        this.useChat = useChat;
    }
}
