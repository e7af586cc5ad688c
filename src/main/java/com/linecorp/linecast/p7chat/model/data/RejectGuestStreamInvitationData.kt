/*
 * Serializable payload holding the user and reason type of a rejected guest stream invitation.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class RejectGuestStreamInvitationData(override val user: User, val reasonType: String) : UserGetter, Serializable {
    companion object {
        private const val serialVersionUID = -557550825106753495L
    }
}
