/*
 * Serializable pair of a nullable user id and image URL, with a fixed serialVersionUID.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PledgeFanTinyInfoView(
        val userId: String?,
        val profileImageUrl: String?
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 3341510990726898160L
    }
}
