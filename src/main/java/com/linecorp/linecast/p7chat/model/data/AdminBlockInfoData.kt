/*
 * Pairs the acting user with the user who was blocked, plus an optional send time that sentTime
 * returns as is.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class AdminBlockInfoData(
        override val user: User,
        val blockedUser: User,
        val sentAt: Long?
) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt
}
