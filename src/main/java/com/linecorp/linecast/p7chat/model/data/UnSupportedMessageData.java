/*
 * Holds a message that has no more specific model, keeping its sender plus the xlt and raw strings
 * as given. It implements UserGetter, so callers can read the user of this message the same way as
 * for other types.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

// all UnSupported Message Data
@Getter
@EqualsAndHashCode
@ToString
public final class UnSupportedMessageData implements UserGetter, Serializable {
    private static final long serialVersionUID = 2304372695685929664L;

    private final User sender;
    public String xlt;
    public String raw;

    public UnSupportedMessageData(User sender, String xlt, String raw) {
        this.sender = sender;
        this.xlt = xlt;
        this.raw = raw;
    }

    /**
     * Returns the same sender object as the Lombok-generated getSender().
     */
    @Override
    public User getUser() {
        return sender;
    }
}
