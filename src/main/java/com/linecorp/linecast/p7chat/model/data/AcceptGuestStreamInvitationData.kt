/*
 * Carries only the user from an accepted guest stream invitation, exposed through UserGetter and
 * kept Serializable.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class AcceptGuestStreamInvitationData(
        override val user: User
) : UserGetter, Serializable {

    companion object {
        private val serialVersionUID = -5625625382529551207L
    }
}
