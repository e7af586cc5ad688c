/*
 * Immutable value of a nullable stream id and a nullable list of user ids.
 */
package com.linecorp.linecast.apiclient.p7model

data class SendInvitationRequest(val streamId: String?, val userIds: List<String>?)
