/*
 * Immutable, serializable record of a rejected guest-stream invitation, holding a reason type
 * string and the user involved, with Lombok-generated getters, equality and toString.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class RejectGuestStreamInvitationData implements Serializable {

    private static final long serialVersionUID = -557550825106753495L;

    private final String reasonType;
    private final User user;

    public RejectGuestStreamInvitationData(String reasonType, User user) {
        this.reasonType = reasonType;
        this.user = user;
    }
}
