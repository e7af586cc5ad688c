/*
 * Has no fields, so only its type tells an applied guest stream invitation apart from other data.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class ApplyGuestStreamInvitationData : Serializable {
    companion object {
        private const val serialVersionUID = 4868283792358691081L
    }
}
