/*
 * Describes one listed user with profile fields, UserType, last message and unread count.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.UserType

/**
 * Only mute is non-nullable; every other field may be null.
 */
data class DirectMessageUserView(
        val userId: String?,
        val userName: String?,
        val userProfileImage: String?,
        val userStatus: String?,
        val userType: UserType?,
        val mute: Boolean,
        val lastMessage: LastMessageView?,
        val unreadCount: Int?
)
