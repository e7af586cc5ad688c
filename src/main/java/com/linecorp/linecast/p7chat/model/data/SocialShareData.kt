/*
 * Serializable payload for a room being shared to social services: the user, the room, and the
 * Social entries. The non-null sharedAt timestamp becomes the SentTimeGetter send time.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.p7chat.model.Social

import java.io.Serializable

class SocialShareData(override val user: User, val sharedAt: Long, val roomId: String, val social: List<Social>) : SentTimeGetter, UserGetter, Serializable {

    override val sentTime: Long?
        get() = sharedAt

    companion object {
        private const val serialVersionUID = -4194670768423218007L
    }
}
