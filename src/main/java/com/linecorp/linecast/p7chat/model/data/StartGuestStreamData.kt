/*
 * Serializable payload for a started guest stream: the user, an optional send time exposed through
 * SentTimeGetter, the guest call view mode and the guest stream count.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType

import java.io.Serializable

class StartGuestStreamData(override val user: User, val sentAt: Long?, val guestStreamViewMode: GuestCallModeType, val guestStreamCount: Int) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sentAt

    companion object {
        private const val serialVersionUID = 4702893472277415745L
    }
}
