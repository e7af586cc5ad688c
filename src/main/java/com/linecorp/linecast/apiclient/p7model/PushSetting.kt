/*
 * Holds one on/off flag per push notification category as an immutable value.
 */
package com.linecorp.linecast.apiclient.p7model

/**
 * Java callers get isX getters through JvmName; only directMessages is nullable, so it alone may
 * be absent.
 */
data class PushSetting(
        @get:JvmName("isAllMessages")
        val allMessages: Boolean,
        @get:JvmName("isLiveMessages")
        val liveMessages: Boolean,
        @get:JvmName("isFollowMessages")
        val followMessages: Boolean,
        @get:JvmName("isAnnouncementMessages")
        val announcementMessages: Boolean,
        @get:JvmName("isChatBoardMessages")
        val chatBoardMessages: Boolean,
        @get:JvmName("isPrivateMessages")
        val privateMessages: Boolean,
        @get:JvmName("isArchivedStreamMessages")
        val archivedStreamMessages: Boolean,
        @get:JvmName("isDirectMessages")
        val directMessages: Boolean?
)
