/*
 * Response carrying only an unread count; result is nullable, so the count may be absent.
 */
package com.linecorp.linecast.apiclient.p7model

data class P7NotificationNewCountResponse(
        override val code: Int,
        override val message: String?,
        override val result: Result?
) : IResultContainer<P7NotificationNewCountResponse.Result?> {

    data class Result(val unreadCount: Int)
}
