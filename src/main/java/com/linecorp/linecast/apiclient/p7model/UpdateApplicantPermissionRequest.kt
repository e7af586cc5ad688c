/*
 * Holds one nullable GuestCallApplicant value as the class's only field.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant

data class UpdateApplicantPermissionRequest(
        val applicant: GuestCallApplicant?
)
