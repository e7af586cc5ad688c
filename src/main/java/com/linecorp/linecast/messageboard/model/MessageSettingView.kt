package com.linecorp.linecast.messageboard.model

/**
 * Pairs an optional room setting with an optional user penalty.
 */
class MessageSettingView(
    val roomSetting: MessageSetting?,
    val userPenalty: UserPenalty?
)
