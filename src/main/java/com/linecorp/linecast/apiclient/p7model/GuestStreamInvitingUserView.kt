/*
 * Records a user invited into a numbered guest slot, with an optional viewer and server time.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class GuestStreamInvitingUserView(
        val slotId: Int,
        val viewer: UserTinyView?,
        val timeInfo: ServerTime?
) : Serializable {
    companion object {
        private const val serialVersionUID = -2845641201521774219L
    }
}
