/*
 * Immutable, Java-serializable data holder for a slot's audio id, user, RTMP play URL, invitation
 * status and ruby count.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

/**
 * Only selectedIndex may be left out of the constructor call, and it is then null.
 */
data class SlotPlayInfoView(val multiAudioId: String?,
                            val user: UserTinyView?,
                            val rtmpPlayUrl: String?,
                            val status: SlotInvitationStatus?,
                            val rubyCount: Int,
                            val selectedIndex: Int? = null
) : Serializable {

    enum class SlotInvitationStatus {
        REGISTERED, ON_AIR, FINISHED
    }
}
