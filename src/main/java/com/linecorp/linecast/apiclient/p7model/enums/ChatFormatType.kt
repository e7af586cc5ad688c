/*
 * Enum for chat formats, with the single constant CHAT_MESSAGE_FORMAT_1.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class ChatFormatType {
    CHAT_MESSAGE_FORMAT_1
}
