/*
 * Response holding notifications with an unread count; result is non-null, but the list inside may
 * be null.
 */
package com.linecorp.linecast.apiclient.p7model

class P7NotificationListResponse(
        override val code: Int,
        override val message: String?,
        override val result: Result
) : IResultContainer<P7NotificationListResponse.Result> {

    data class Result(
            val unreadCount: Int,
            val notifications: List<NotificationItem>?
    )
}
