/*
 * Penalty record for a user; every field may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class UserPenaltyView (
    val userId: String?,
    val reason: String?,
    val startTime: Long?,
    val endTime: Long?,
    val createTime: Long?
)
