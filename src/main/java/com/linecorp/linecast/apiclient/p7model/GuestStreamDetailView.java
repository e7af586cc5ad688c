/*
 * Immutable snapshot combining a GuestCallApplicant value with separate lists of invitation views
 * and applicant views.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant;

import java.util.List;

import lombok.Value;

@Value
public class GuestStreamDetailView {
    private GuestCallApplicant applicant;
    private List<GuestStreamInvitationView> invitationList;
    private List<GuestStreamApplicantView> applicantViewList;
}
