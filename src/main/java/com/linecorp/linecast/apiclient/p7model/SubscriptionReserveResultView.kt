/*
 * Reservation result: order id, confirmation URL and reserved product id.
 */
package com.linecorp.linecast.apiclient.p7model

data class SubscriptionReserveResultView(
        val orderId: String?,
        val confirmUrl: String?,
        val productId: String?
)
