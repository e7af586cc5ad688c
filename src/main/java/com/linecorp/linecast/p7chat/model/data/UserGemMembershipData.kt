/*
 * Pairs a user's current gem membership status (expiry, gem count, coin range, used coins, month)
 * with the optional time it was sent.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class UserGemMembershipData(val currentGemMembershipStatus: CurrentGemMembershipStatus, val sentAt: Long?):
        Serializable {

    class CurrentGemMembershipStatus(
            val expireTime: Long,
            val gemCount: Int,
            val maxCoin: Int,
            val minCoin: Int,
            val usedCoinAmount: Int,
            val yearMonth: String
    ): Serializable
    companion object {
        private const val serialVersionUID = -5062995839576641254L
    }
}
