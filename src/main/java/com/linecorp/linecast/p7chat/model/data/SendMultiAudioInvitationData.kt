/*
 * Serializable payload for a sent multi-audio invitation. Unlike the reject payload, it identifies
 * the user by a UserTinyView rather than a User, and it adds the slot and an optional send time.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import com.linecorp.linecast.apiclient.p7model.UserTinyView

import java.io.Serializable

class SendMultiAudioInvitationData(val slotInfo: SlotInfo, val user: UserTinyView, val sentAt: Long?) : Serializable {
    class SlotInfo(val slotId: Int, val multiAudioInvitation: MultiAudioInvitationView) : Serializable
    companion object {
        private const val serialVersionUID = -5062995800007641254L
    }
}
