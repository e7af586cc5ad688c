/*
 * Serializable payload for a rejected multi-audio invitation: the slot ID with its invitation
 * view, the rejecting user, and an optional send time.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView

import java.io.Serializable

class RejectMultiAudioInvitationData(val slotInfo: SlotInfo, val user: User, val sentAt: Long?) : Serializable {
    class SlotInfo(val slotId: Int, val multiAudioInvitation: MultiAudioInvitationView) : Serializable
    companion object {
        private const val serialVersionUID = -3264467794563189664L
    }
}
