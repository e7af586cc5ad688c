/*
 * An immutable holder for the user in an accept guest stream invitation; Lombok @Value makes the
 * field private and final and adds a getter.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.Value;

@Value
public class AcceptGuestStreamInvitationData implements Serializable {
    private static final long serialVersionUID = -5625625382529551207L;
    User user;
}
