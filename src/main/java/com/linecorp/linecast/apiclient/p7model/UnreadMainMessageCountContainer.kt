/*
 * Wraps a nullable unread count, so a missing count stays distinct from zero.
 */
package com.linecorp.linecast.apiclient.p7model

data class UnreadMainMessageCountContainer(
    val unreadCount: Int?
)
