/*
 * Summarizes the latest message of a conversation: its type, body, time, sequence number and
 * sender, each nullable and so possibly absent.
 */
package com.linecorp.linecast.apiclient.p7model

data class LastMessageView (
    val messageType: String?,
    val lastMessageBody: DirectMessageTextBodyView?,
    val lastMessageTime: ServerTime?,
    val lastMessageSn: Int?,
    val lastMessageSender: String?
)
