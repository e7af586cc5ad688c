/*
 * Chat list entry wrapping a payload, with ordering delegated to the payload compareTo extension.
 */
package com.linecorp.linecast.p7chat.event

import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.extension.compareTo

data class ChatItemDataPayload(@JvmField val payload: Payload<Any>) : ChatItem, Comparable<ChatItemDataPayload> {
    /**
     * The view type is the ordinal of the payload type, and it throws if that type is null.
     */
    override val viewType = payload.type!!.ordinal

    override fun compareTo(other: ChatItemDataPayload): Int {
        return comparePayload(other)
    }

    fun comparePayload(other: ChatItemDataPayload) = payload.compareTo(other.payload)
}
