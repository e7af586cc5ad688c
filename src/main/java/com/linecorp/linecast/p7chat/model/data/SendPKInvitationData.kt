/*
 * Serializable payload for a sent PK invitation that exposes its user through UserGetter and its
 * nullable sentAt as the SentTimeGetter send time.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class SendPKInvitationData(override val user: User, val pkInvitationInfo: PKInvitationInfo, val sentAt: Long?) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private const val serialVersionUID = 6066678874171635227L
    }
}
