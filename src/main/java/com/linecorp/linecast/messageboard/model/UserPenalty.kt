package com.linecorp.linecast.messageboard.model

/**
 * Immutable penalty record: user, reason, three Long times and an active flag.
 */
class UserPenalty(
    val userId: String?,
    val reason: String?,
    val startTime: Long,
    val endTime: Long,
    val createTime: Long,
    @get:JvmName("isActivated")
    val activated: Boolean
)
