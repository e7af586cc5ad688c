/*
 * Serializable payload for a sent PK game invitation: the user, the invitation info and an
 * optional send time.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class SendPKGameInvitationData(val user: User, val pkGameInvitationInfo: PKGameInvitationInfo, val sentAt: Long?) : Serializable {
    companion object {
        private const val serialVersionUID = 1749410184125074648L
    }
}
