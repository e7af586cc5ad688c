/*
 * Immutable, serializable record of one guest invitation: slot, status, invited viewer, server
 * timing and an applicant flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

@Value
public class GuestStreamInvitationView implements Serializable {
    private static final long serialVersionUID = -7864268480859737445L;

    public enum Status {
        INVITE,
        ACCEPT,
        CANCEL,
        REJECT,
        FINISHED;
    }

    private int slotId;
    private Status status;
    private StreamerView viewer;
    private ServerTime timeInfo;
    private boolean applicant;
}
