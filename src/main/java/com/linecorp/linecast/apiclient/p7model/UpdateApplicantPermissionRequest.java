/*
 * Request holding one GuestCallApplicant; @Data alone generates the constructor for the final
 * field.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant;

import lombok.Data;

@Data
public final class UpdateApplicantPermissionRequest {
    private final GuestCallApplicant applicant;
}
