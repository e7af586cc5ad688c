/*
 * Immutable, serializable record of a user entering a room, storing the user, entry time and room
 * id with Lombok getters and equality.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class RoomEnterData implements Serializable {

    private static final long serialVersionUID = -28269693889601116L;

    private final User user;
    /**
     * Boxed Long, so the entry time may be null.
     */
    private final Long enteredAt;
    private final String roomId;

    public RoomEnterData(User user, Long enteredAt, String roomId) {
        this.user = user;
        this.enteredAt = enteredAt;
        this.roomId = roomId;
    }
}
