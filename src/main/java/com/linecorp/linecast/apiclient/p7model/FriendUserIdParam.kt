/*
 * Carries a nullable friendUserId and lastChatSn together as one data-class value.
 */
package com.linecorp.linecast.apiclient.p7model

data class FriendUserIdParam(
        val friendUserId: String?,
        val lastChatSn: Int?
)
