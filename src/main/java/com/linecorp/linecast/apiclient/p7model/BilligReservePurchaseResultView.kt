/*
 * Reserve-purchase result in which the order id, confirm URL and reserve id may each be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class BilligReservePurchaseResultView(
    val orderId: String?,
    val confirmUrl: String?,
    val reserveId: Long?
)
