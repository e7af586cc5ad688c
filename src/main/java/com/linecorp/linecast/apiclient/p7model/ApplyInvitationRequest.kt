/*
 * Request body pairing a nullable streamId with optional ObsInfo image data.
 */
package com.linecorp.linecast.apiclient.p7model

data class ApplyInvitationRequest(
    val streamId: String?,
    val imageInfo: ObsInfo?
)
