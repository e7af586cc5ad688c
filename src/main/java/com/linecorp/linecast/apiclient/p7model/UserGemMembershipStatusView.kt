/*
 * Carries one month's gem membership status: gem count, the minimum and maximum coin bounds, coins
 * used so far and the expiry time.
 */
package com.linecorp.linecast.apiclient.p7model

data class UserGemMembershipStatusView(val expireTime: Long,
                                       val gemCount: Int,
                                       val maxCoin: Int,
                                       val minCoin: Int,
                                       val usedCoinAmount: Int,
                                       val yearMonth: String?)
