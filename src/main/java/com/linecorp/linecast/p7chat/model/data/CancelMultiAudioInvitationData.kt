/*
 * Describes a cancelled multi audio invitation by its slot, the invitation view for that slot, the
 * user and an optional send time.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import java.io.Serializable

class CancelMultiAudioInvitationData(
        val slotInfo: SlotInfo,
        val user: User,
        val sentAt: Long?
) : Serializable {
    companion object {
        private val serialVersionUID = -894152065492226131L
    }

    /**
     * Marked Serializable so it can be written as part of the enclosing object.
     */
    class SlotInfo(val slotId: Int, val multiAudioInvitation: MultiAudioInvitationView) : Serializable
}
