/*
 * Pairs an integer expiry time with a nullable stream id in one response.
 */
package com.linecorp.linecast.apiclient.p7model

data class InvitationResponseView(
    val expiresTime: Int,
    val streamId: String?
)
