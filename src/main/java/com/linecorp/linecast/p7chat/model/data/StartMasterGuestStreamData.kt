/*
 * Serializable payload for a started master guest stream that exposes its user and nullable sentAt
 * through UserGetter and SentTimeGetter.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class StartMasterGuestStreamData(override val user: User, val sentAt: Long?) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private const val serialVersionUID = 4443772197089956107L
    }
}
