/*
 * Immutable serializable message from a sender with its sentAt time, fixed by the constructor;
 * Lombok derives equality and toString from all three fields.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class OwnerMessageData implements UserGetter, Serializable {
    private static final long serialVersionUID = -107024506705470374L;

    @Getter
    private final String message;
    @Getter
    private final User sender;
    @Getter
    private final Long sentAt;

    public OwnerMessageData(String message, User sender, Long sentAt) {
        this.message = message;
        this.sender = sender;
        this.sentAt = sentAt;
    }

    /**
     * Satisfies UserGetter by returning the sender given at construction.
     */
    @Override
    public User getUser() {
        return sender;
    }
}
