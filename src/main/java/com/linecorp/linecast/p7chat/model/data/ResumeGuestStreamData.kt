/*
 * Serializable payload that carries only the user of a resumed guest stream, exposed through
 * UserGetter.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class ResumeGuestStreamData(override val user: User) : UserGetter, Serializable {
    companion object {
        private const val serialVersionUID = -441738468230079602L
    }
}
