/*
 * Pairs a receiver ID with any message body type, such as the text, image or private gift bodies.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageCreateParam(
        val receiverId: String?,
        val messageBody: IDirectMessageCreateBodyView?
)
