/*
 * Request carrying only a nullable reservation id as a Long.
 */
package com.linecorp.linecast.apiclient.p7model

data class StoreItemPurchaseCancelRequest(val reserveId: Long?)
