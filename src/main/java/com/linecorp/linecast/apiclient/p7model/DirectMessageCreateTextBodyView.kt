/*
 * Text body to send; messageType defaults to "TEXT" unless the caller passes another value.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageCreateTextBodyView(
        val message: String?,
        override val messageType: String? = "TEXT"): IDirectMessageCreateBodyView
