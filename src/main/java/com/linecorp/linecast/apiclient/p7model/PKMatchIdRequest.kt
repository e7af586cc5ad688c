/*
 * Serializable request body carrying one nullable PK match id.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PKMatchIdRequest(
        val pkMatchId: String?
) : Serializable {
    companion object {
        private const val serialVersionUID = 7523257065367705600L
    }
}
