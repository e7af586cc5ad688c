/*
 * Serializable love event with a quantity, room id and send time. The sender is also exposed as
 * user, and sentAt as sentTime.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class LoveData(
        val quantity: Int,
        val sender: User?,
        val sentAt: Long?,
        val roomId: String?)
    : SentTimeGetter, UserGetter, Serializable {

    override val user: User?
        get() = sender

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private const val serialVersionUID = -5701773072220766452L
    }
}
