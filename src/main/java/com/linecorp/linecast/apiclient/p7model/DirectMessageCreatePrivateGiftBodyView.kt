/*
 * Body for sending a private gift, made of an item ID and a receiver ID, with messageType
 * defaulting to "PRIVATE_GIFT".
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageCreatePrivateGiftBodyView(
        val itemId: String?,
        val receiverId: String?,
        override val messageType: String? = "PRIVATE_GIFT"): IDirectMessageCreateBodyView
