/*
 * Pairs an item id with a list of currency strings; both nullable.
 */
package com.linecorp.linecast.apiclient.p7model

data class ExcludeProductView(
        val currencyList: List<String>?,
        val itemId: String?
)
