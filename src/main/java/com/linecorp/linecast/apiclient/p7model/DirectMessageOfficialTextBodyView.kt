/*
 * Holds a direct message body with message text, target URL and notification ID; type defaults to
 * "OA".
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageOfficialTextBodyView(
        val message: String?,
        val targetUrl: String?,
        val notificationId: String?,

        override val type: String? = "OA"
) : IDirectMessageBodyView
