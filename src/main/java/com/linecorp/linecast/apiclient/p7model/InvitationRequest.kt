/*
 * Wraps a single nullable stream id, the only field this request holds.
 */
package com.linecorp.linecast.apiclient.p7model

data class InvitationRequest(
    val streamId: String?
)
