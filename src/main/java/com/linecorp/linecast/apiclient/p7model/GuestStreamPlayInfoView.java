/*
 * Immutable, serializable bundle of inviting-user entries, sub-stream players and a single
 * recorder.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Value;

@Value
public class GuestStreamPlayInfoView implements Serializable {
    private static final long serialVersionUID = 1239982344700835356L;

    /**
     * Declared as ArrayList rather than List, so the field's own type implements Serializable.
     */
    private ArrayList<GuestStreamInvitingUserView> invitingList;
    private ArrayList<SubStreamPlayerView> playerList;
    private SubStreamRecorderView recorder;
}
