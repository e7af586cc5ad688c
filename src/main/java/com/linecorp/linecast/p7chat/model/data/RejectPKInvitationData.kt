/*
 * Serializable payload for a rejected PK invitation that exposes its nullable sentAt through
 * SentTimeGetter and its user through UserGetter.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class RejectPKInvitationData(override val user: User, val sentAt: Long?) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private const val serialVersionUID = -7257838378667498706L
    }
}
