/*
 * Immutable record of one room's chat flags, filled once through the constructor; Lombok generates
 * getters, and equals and hashCode compare all four fields together.
 */
package com.linecorp.linecast.messageboard.model;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@Value
@EqualsAndHashCode
@ToString
public class MessageSetting {
    private final String roomId;
    private final boolean useChat;
    private final boolean activated;
    private final boolean unread;

    public MessageSetting(String roomId, boolean useChat, boolean activated, boolean unread) {
        this.roomId = roomId;
        this.useChat = useChat;
        this.activated = activated;
        this.unread = unread;
    }

}
