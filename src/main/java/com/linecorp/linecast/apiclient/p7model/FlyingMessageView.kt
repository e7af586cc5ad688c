/*
 * Describes a purchasable flying message item: coin type, item id, price and duration.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class FlyingMessageView(
        val coinType: String?,
        val duration: Long,
        val itemId: String?,
        val price: Int) : Serializable {

    companion object {
        private const val serialVersionUID = 3587496350621424292L
    }
}
