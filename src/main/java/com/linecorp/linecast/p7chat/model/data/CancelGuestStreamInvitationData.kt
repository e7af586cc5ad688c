/*
 * Carries only the user from a cancelled guest stream invitation, exposed through UserGetter.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class CancelGuestStreamInvitationData (
        override val user:User
) : UserGetter, Serializable
{
    companion object {
        private val serialVersionUID = 331076312169625361L
    }
}
