/*
 * Holds a plain text message body whose type defaults to "TEXT".
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageTextBodyView(
        val message: String?,

        override val type: String? = "TEXT"
) : IDirectMessageBodyView
