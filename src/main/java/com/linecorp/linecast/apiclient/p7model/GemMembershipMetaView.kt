/*
 * Groups gem membership values (coinPerGem, gemCountForCsHotline, maxGemCount) with an optional
 * list of coin rebate tiers.
 */
package com.linecorp.linecast.apiclient.p7model

data class GemMembershipMetaView(
        val coinPerGem: Int,
        val gemCountForCsHotline: Int,
        val gemMembershipCoinRebate: List<GemMembershipCoinRebateView>?,
        val maxGemCount: Int
)
