/*
 * Enum of four item kinds: entrance, frame, chat message, flying message.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class ItemType {
    ENTRANCE,
    FRAME,
    CHAT_MESSAGE,
    FLYING_MESSAGE
}
