/*
 * Reservation request naming a product and a store currency, both nullable.
 */
package com.linecorp.linecast.apiclient.p7model

data class ReserveRequest(val productId: String?, val storeCurrency: String?)
