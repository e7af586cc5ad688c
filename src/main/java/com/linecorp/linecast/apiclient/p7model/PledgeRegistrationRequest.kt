/*
 * Request body carrying a new pledge's title, target amount and timer value.
 */
package com.linecorp.linecast.apiclient.p7model

data class PledgeRegistrationRequest(val title: String?, val targetAmount: Int, val timer: Long)
