/*
 * Body of a private gift message; type defaults to PRIVATE_GIFT, the string the adapter matches.
 */
package com.linecorp.linecast.apiclient.p7model

class DirectPrivateGiftBodyView(
        val itemId: String?,
        val itemName: String?,
        val message: String?,
        val rubyAmount: Int?,
        val coinAmount: Long?,
        val coinBalance: Int?,
        override val type: String = "PRIVATE_GIFT"
): IDirectMessageBodyView
