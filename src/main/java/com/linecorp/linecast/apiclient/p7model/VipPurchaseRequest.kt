/*
 * Holds the single renewal flag of a VIP purchase request.
 */
package com.linecorp.linecast.apiclient.p7model

data class VipPurchaseRequest(
    val renewal: Boolean
)
