/*
 * Immutable, serializable record that a guest stream started, holding the user and a boxed send
 * time; Lombok's generated getters satisfy UserGetter.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class StartGuestStreamData implements UserGetter, Serializable {

    private static final long serialVersionUID = 4702893472277415745L;

    private final User user;
    private final Long sentAt;

    public StartGuestStreamData(User user, Long sentAt) {
        this.user = user;
        this.sentAt = sentAt;
    }
}
