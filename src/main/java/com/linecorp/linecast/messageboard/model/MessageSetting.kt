package com.linecorp.linecast.messageboard.model

/**
 * Immutable room settings; JvmName gives Java the getters isUseChat, isActivated and isUnread.
 */
class MessageSetting(
    val roomId: String?,
    @get:JvmName("isUseChat")
    val useChat: Boolean,
    @get:JvmName("isActivated")
    val activated: Boolean,
    @get:JvmName("isUnread")
    val unread: Boolean
)
