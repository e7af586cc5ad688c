/*
 * Pairs a nullable target user id with a nullable stream id.
 */
package com.linecorp.linecast.apiclient.p7model

data class InvitationMasterRequest(
        val targetUserId: String?,
        val streamId: String?
)
