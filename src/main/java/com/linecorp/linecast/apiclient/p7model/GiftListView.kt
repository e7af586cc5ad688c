/*
 * Bundles two nullable GiftView lists, premium gifts and an optional flying message.
 */
package com.linecorp.linecast.apiclient.p7model

data class GiftListView(
        val giftItems: List<GiftView>?,
        val giftList: List<GiftView>?,
        val premiumGifts: List<PremiumGiftView>?,
        val flyingMessage: FlyingMessageView?
)
