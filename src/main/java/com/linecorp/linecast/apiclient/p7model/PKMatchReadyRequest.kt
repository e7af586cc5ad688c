/*
 * Serializable request body with a nullable PK game item version and PK match id.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PKMatchReadyRequest(
        val pkGameItemVersion: String?,
        val pkMatchId: String?
) : Serializable {
    companion object {
        private const val serialVersionUID = -6917412023035410504L
    }
}
