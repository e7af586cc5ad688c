/*
 * Records the end of a guest stream with its user, a guest stream count and an optional send time
 * forwarded by sentTime.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class EndGuestStreamData(
        override val user: User,
        val sentAt: Long?,
        val guestStreamCount: Int
) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private val serialVersionUID = -4693357599583564378L
    }
}
