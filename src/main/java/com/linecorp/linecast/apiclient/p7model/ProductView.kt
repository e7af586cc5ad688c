/*
 * A product's item id plus an optional duration in seconds, amount, title and list image URL.
 */
package com.linecorp.linecast.apiclient.p7model

data class ProductView (
    val itemId: Long,
    val durationSec: Long?,
    val amount: Long?,
    val title: String?,
    val listImageUrl: String?
    )
