/*
 * Two-value enum for guest call applicants: DENY or ALLOW.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class GuestCallApplicant {
    DENY, ALLOW
}
