/*
 * Immutable, serializable record of a user sharing a room to social services, with time and room
 * id; Lombok getters satisfy UserGetter.
 */
package com.linecorp.linecast.p7chat.model.data;

import com.linecorp.linecast.p7chat.model.Social;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class SocialShareData implements UserGetter, Serializable {

    private static final long serialVersionUID = -4194670768423218007L;

    private final User user;
    private final Long sharedAt;
    private final String roomId;
    /**
     * The caller's list reference is stored as given, so later changes to it show through here,
     * and equality compares list contents.
     */
    private final List<Social> social;

    public SocialShareData(User user, Long sharedAt, String roomId, List<Social> social) {
        this.user = user;
        this.sharedAt = sharedAt;
        this.roomId = roomId;
        this.social = social;
    }
}
