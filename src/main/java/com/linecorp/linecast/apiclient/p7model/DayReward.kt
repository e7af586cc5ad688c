/*
 * Holds one day's reward amounts; the VIP flag's Java getter is isVipUser.
 */
package com.linecorp.linecast.apiclient.p7model

data class DayReward(
        val amount: Int,
        val commonAmount: Int,
        val day: Int,
        val rewardType: String?,
        @get:JvmName("isVipUser") val vipUser: Boolean,
        val extraAmountForVIP: Int
)
