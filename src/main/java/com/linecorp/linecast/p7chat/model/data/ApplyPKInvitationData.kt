/*
 * Records a PK invitation application by a user, with an optional send time exposed unchanged
 * through sentTime.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class ApplyPKInvitationData(
        override val user: User,
        val sentAt: Long?
) : SentTimeGetter, UserGetter, Serializable{

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private val serialVersionUID = -557550825106753495L
    }

}
