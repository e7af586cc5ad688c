/*
 * Carries a friend user ID, chatSn and reason, each nullable.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageReportParam(
        val friendUserId: String?,
        val chatSn: Int?,
        val reason: String?
)
