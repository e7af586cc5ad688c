/*
 * Serializable event for a user kicked from a stream. The user is exposed directly through
 * UserGetter, and sentAt through SentTimeGetter.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class KickoutStreamData(
        override val user: User?,
        val sentAt: Long?
) :
        SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private const val serialVersionUID = -2196836793592185066L
    }
}
