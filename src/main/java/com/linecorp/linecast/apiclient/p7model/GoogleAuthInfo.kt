/*
 * Serializable holder of a user id, name and server auth code, each nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class GoogleAuthInfo(

        val userId: String?,
        val name: String?,
        val serverAuthCode: String?

) : Serializable {
    companion object {

        /**
         * Pins the version used by Java serialization.
         */
        private const val serialVersionUID = 2848625334931752555L
    }

}
