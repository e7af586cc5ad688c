/*
 * An immutable payload with no fields, so every instance carries the same information.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.Value;

@Value
public class ApplyGuestStreamInvitationData implements Serializable {
    private static final long serialVersionUID = 4868283792358691081L;
}
