/*
 * Java-serializable pair of an item and its reference item, each nullable. Both share the coin,
 * free coin, total coin, currency, price and currency symbol fields, and Item adds a store item
 * type, a first-purchase flag and a best-badge flag. A fixed serialVersionUID is declared for
 * StoreItem itself, not for the nested classes.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class StoreItem(
        val item: Item?,
        val referenceItem: ReferenceItem?) : Serializable {

    class Item(
            val itemId: String?,
            val coin: Int,
            val freeCoin: Int,
            val totalCoin: Int,
            val currency: String?,
            val price: Double,
            val currencySymbol: String?,
            val storeItemType: String?,
            @get:JvmName("isFirstPurchase")
            val firstPurchase: Boolean,
            val bestBadge: Boolean) : Serializable

    class ReferenceItem(
            val itemId: String?,
            val coin: Int,
            val freeCoin: Int,
            val totalCoin: Int,
            val currency: String?,
            val price: Double,
            val currencySymbol: String?) : Serializable

    companion object {
        const val TYPE_VIP_EVENT = "VIP_EVENT"

        private const val serialVersionUID = 9005514683865449564L
    }
}
