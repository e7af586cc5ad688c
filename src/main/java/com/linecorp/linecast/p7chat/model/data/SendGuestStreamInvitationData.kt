/*
 * Serializable payload for a guest stream invitation: a nullable applicant flag plus a ServerTime
 * holding current, start and end timestamps. ServerTime has its own serialVersionUID because it is
 * serialized as part of this object.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class SendGuestStreamInvitationData(val applicant: Boolean?, val timeInfo: ServerTime) : Serializable {
    class ServerTime(val currentTime: Long, val startTime: Long, val endTime: Long) : Serializable {
        companion object {
            private const val serialVersionUID = 3635735381375692404L
        }
    }
    companion object {
        private const val serialVersionUID = 159639950023490811L
    }
}
