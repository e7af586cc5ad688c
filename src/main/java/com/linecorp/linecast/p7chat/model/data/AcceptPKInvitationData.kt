/*
 * Holds the user, the PK info view and an optional send time for an accepted PK invitation;
 * sentTime returns sentAt unchanged, so SentTimeGetter callers see the same value, including null.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.PKInfoView
import java.io.Serializable

class AcceptPKInvitationData(
        override val user: User,
        val pkInfo: PKInfoView,
        val sentAt: Long?
) : SentTimeGetter, UserGetter, Serializable{

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private val serialVersionUID = -6661180121631759111L
    }


}
