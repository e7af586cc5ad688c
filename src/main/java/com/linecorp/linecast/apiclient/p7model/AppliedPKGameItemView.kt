/*
 * Serializable record of an applied PK game item, its stream and its applied and expiry times.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class AppliedPKGameItemView(
    val appliedTime: Long,
    val expiresTime: Long,
    val pkGameItemId: String?,
    val streamId: String?
) : Serializable {
    companion object {
        /**
         * Changing this id breaks deserialization of instances serialized earlier.
         */
        private const val serialVersionUID: Long = 5299701615907078845L
    }
}
