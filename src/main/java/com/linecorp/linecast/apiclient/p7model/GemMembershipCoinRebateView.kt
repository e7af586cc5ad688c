/*
 * Pairs a gemCount with its nullable coinRebatePercentage, held as a generic Number.
 */
package com.linecorp.linecast.apiclient.p7model

data class GemMembershipCoinRebateView(
        val coinRebatePercentage: Number?,
        val gemCount: Int
)
