/*
 * Request body pairing a nullable streamId with a nullable yukiVersion string.
 */
package com.linecorp.linecast.apiclient.p7model

data class AcceptGuestcallInvitationRequest(
    val streamId: String?,
    val yukiVersion: String?
)
