/*
 * Carries one non-null multi-audio invitation id for a request.
 */
package com.linecorp.linecast.apiclient.p7model

data class MultiAudioInvitationIdRequest(
    val multiAudioInvitationId: Long
)
