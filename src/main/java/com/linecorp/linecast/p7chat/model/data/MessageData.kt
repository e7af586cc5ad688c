/*
 * Serializable chat message whose sender and send time are also exposed through UserGetter and
 * SentTimeGetter.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.MentionUser
import java.io.Serializable

class MessageData @JvmOverloads constructor(
        var key: String? = "",
        var message: String? = "",
        var mentionUsers: List<MentionUser>? = null,
        var roomId: String? = "",
        var sender: User? = User(),
        var sentAt: Long = 0,
        var isFlyingMessage: Boolean = false,
        val isNGMessage: Boolean = false)
    : SentTimeGetter, UserGetter, Serializable {

    companion object {
        private const val serialVersionUID = 9090857457929272052L
    }

    override val user: User?
        get() = sender

    override val sentTime: Long?
        get() = sentAt

    /**
     * This playback flag and the score below are transient: they are not serialized and read back
     * as false and 0.
     */
    @Transient
    var isPlayFlyingMessage = true
    @Transient
    var score = 0L
}
