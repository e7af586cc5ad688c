/*
 * Serializable message sent by the owner. The mentions stay mutable while the text, sender and
 * send time are fixed, and the sender and time are also exposed as user and sentTime.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.MentionUser
import java.io.Serializable

class OwnerMessageData(
        val message: String?,
        var mentionUsers: List<MentionUser>?,
        val sender: User?,
        val sentAt: Long?)
    : SentTimeGetter, UserGetter, Serializable {

    override val user: User?
        get() = sender

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private const val serialVersionUID = -107024506705470374L
    }
}
