/*
 * Bundles the user home screen data (streamer, coin balance, profile images, VIP info and
 * notification flags) into one serializable object.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class UserHome(
        val streamer: StreamerView?,
        val coinBalance: BillingBalance?,
        val displayId: String?,
        @get:JvmName("isOngoingPledge") val ongoingPledge: Boolean,
        val profileImageInfoList: UserProfileImageInfos?,
        @get:JvmName("isInventoryNotification") val inventoryNotification: Boolean,
        @get:JvmName("isPurchasableFirstProduct") val purchasableFirstProduct: Boolean,
        @get:JvmName("isItemShopNotification") val itemShopNotification: Boolean,
        val vipUserTimeInfo: ServerTime?,
        val vipBadgeType: String?)
    : Serializable {

    companion object {
        /**
         * A fixed serialVersionUID keeps stored forms readable as long as the fields stay
         * compatible.
         */
        private const val serialVersionUID = 3816817771740295298L
    }
}
