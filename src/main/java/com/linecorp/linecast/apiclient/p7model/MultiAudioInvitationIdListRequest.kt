/*
 * Carries a nullable list of multi-audio invitation ids for a request.
 */
package com.linecorp.linecast.apiclient.p7model

data class MultiAudioInvitationIdListRequest(
    val multiAudioInvitationIds: List<Long>?
)
