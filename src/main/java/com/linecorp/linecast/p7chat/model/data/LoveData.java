/*
 * Immutable serializable love event holding a quantity, sender, sentAt time and room id, all set
 * in the constructor, with Lombok equality over every field.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class LoveData implements UserGetter, Serializable {
    private static final long serialVersionUID = -5701773072220766452L;

    @Getter
    private final int quantity;
    @Getter
    private final User sender;
    @Getter
    private final Long sentAt;
    @Getter
    private final String roomId;

    public LoveData(int quantity, User sender, Long sentAt, String roomId) {
        this.quantity = quantity;
        this.sender = sender;
        this.sentAt = sentAt;
        this.roomId = roomId;
    }

    /**
     * Serves UserGetter; it returns the same sender that getSender does.
     */
    @Override
    public User getUser() {
        return sender;
    }
}
