/*
 * Immutable serializable record of a user and its sentAt time, both fixed by the constructor;
 * Lombok bases equality and toString on the two fields.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class KickoutStreamData implements Serializable {
    private static final long serialVersionUID = -2196836793592185066L;

    @Getter
    private final User user;
    @Getter
    private final Long sentAt;

    public KickoutStreamData(User user, Long sentAt) {
        this.user = user;
        this.sentAt = sentAt;
    }
}
