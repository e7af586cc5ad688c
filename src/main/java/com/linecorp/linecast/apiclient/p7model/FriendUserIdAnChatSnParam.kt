/*
 * Parameter pairing a nullable friend user id with a non-null chatSn.
 */
package com.linecorp.linecast.apiclient.p7model

data class FriendUserIdAnChatSnParam(
        val friendUserId: String?,
        val chatSn: Int)
