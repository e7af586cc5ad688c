/*
 * Request naming the product to reserve and the reservation type.
 */
package com.linecorp.linecast.apiclient.p7model

data class SubscriptionReserveRequest(
        val productId: String?,
        val type: String?
)
