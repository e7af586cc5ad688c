/*
 * Immutable, serializable entry tying a slot number to a UserView and its ServerTime.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

@Value
public class GuestStreamInvitingUserView implements Serializable {
    private static final long serialVersionUID = -2845641201521774219L;

    private int slotId;
    private UserView viewer;
    private ServerTime timeInfo;
}
