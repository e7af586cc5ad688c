/*
 * Holds the cancelled PK invitation's info, the user and an optional send time; sentTime forwards
 * sentAt to SentTimeGetter callers.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class CancelPKInvitationData(
        val pkInvitationInfo: PKInvitationInfo,
        override val user: User,
        val sentAt: Long?
) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private val serialVersionUID = 9132973578485323947L
    }
}
