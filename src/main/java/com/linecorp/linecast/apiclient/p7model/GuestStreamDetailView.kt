/*
 * Combines a guest-call applicant value with invitation and applicant view lists; each may be
 * null.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant

data class GuestStreamDetailView(
        val applicant: GuestCallApplicant?,
        val invitationList: List<GuestStreamInvitationView>?,
        val applicantViewList: List<GuestStreamApplicantView>?
)
