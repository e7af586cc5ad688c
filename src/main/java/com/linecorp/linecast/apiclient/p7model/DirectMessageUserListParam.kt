/*
 * Requests a user list page by limit, lastUserId, next and messageGroup.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageUserListParam(
        val limit: Int?,
        val lastUserId: String?,
        val next: Long?,
        val messageGroup: String?
)
