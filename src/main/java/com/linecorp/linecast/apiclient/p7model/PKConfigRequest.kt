/*
 * Serializable request body carrying one flag, receivePK, for the PK setting.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PKConfigRequest(
        val receivePK: Boolean
) : Serializable {
    companion object {
        private const val serialVersionUID = 5299701615907078845L
    }
}
