/*
 * Pairs an applicant viewer with an image URL; both may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class GuestStreamApplicantView(val viewer: StreamerView?, val imageUrl: String?)
