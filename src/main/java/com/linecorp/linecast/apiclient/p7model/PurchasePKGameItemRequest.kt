/*
 * Holds a nullable PK game id and stream id, both kept through Java serialization.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PurchasePKGameItemRequest(
    val pkGameId: String?,
    val streamId: String?
) : Serializable {
    companion object {
        private const val serialVersionUID = 1019412019969508185L
    }
}
