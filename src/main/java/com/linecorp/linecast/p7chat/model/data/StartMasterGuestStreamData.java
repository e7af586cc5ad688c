/*
 * Immutable, serializable record for a master guest-stream start, with the user and a boxed send
 * time; unlike StartGuestStreamData it does not implement UserGetter.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class StartMasterGuestStreamData implements Serializable {

    private static final long serialVersionUID = 4443772197089956107L;

    private final User user;
    private final Long sentAt;

    public StartMasterGuestStreamData(User user, Long sentAt) {
        this.user = user;
        this.sentAt = sentAt;
    }
}
