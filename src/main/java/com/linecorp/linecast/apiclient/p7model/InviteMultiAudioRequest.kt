/*
 * Carries a slot number together with nullable stream and target user ids.
 */
package com.linecorp.linecast.apiclient.p7model

data class InviteMultiAudioRequest(
    val slotId: Int,
    val streamId: String?,
    val targetUserId: String?
)
