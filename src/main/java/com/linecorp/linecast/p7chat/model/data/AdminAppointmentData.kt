/*
 * Records an admin appointment of a user, with an optional send time that sentTime forwards
 * unchanged.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class AdminAppointmentData (
        override val user: User,
        val sentAt: Long?
) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt
}
