/*
 * Immutable, serializable payload carrying only the user for a guest-stream resume event, with
 * Lombok-generated getters, equality and toString.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class ResumeGuestStreamData implements Serializable {

    private static final long serialVersionUID = -441738468230079602L;

    private final User user;

    public ResumeGuestStreamData(User user) {
        this.user = user;
    }
}
