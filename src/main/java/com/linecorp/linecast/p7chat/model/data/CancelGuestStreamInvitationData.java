/*
 * An immutable holder for the user in a cancel guest stream invitation.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.Value;

@Value
public class CancelGuestStreamInvitationData implements Serializable {
    private static final long serialVersionUID = 331076312169625361L;
    User user;
}
