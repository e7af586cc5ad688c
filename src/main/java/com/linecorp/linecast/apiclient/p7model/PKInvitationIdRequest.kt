/*
 * Serializable request body carrying a single, non-null PK invitation id.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PKInvitationIdRequest(val pkInvitationId: Long) : Serializable {
    companion object {
        private const val serialVersionUID = 5051732499162744841L
    }
}
