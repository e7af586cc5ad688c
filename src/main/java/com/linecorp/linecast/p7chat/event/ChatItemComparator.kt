/*
 * Orders chat items by payload, casting both to ChatItemDataPayload, so other item kinds throw.
 */
package com.linecorp.linecast.p7chat.event

import com.linecorp.linecast.p7chat.model.extension.sentTime

class ChatItemComparator : Comparator<ChatItem> {
    @JvmField
    var minSentTime: Long = Long.MIN_VALUE

    override fun compare(o1: ChatItem?, o2: ChatItem?): Int {
        val item1 = o1 as ChatItemDataPayload?
        val item2 = o2 as ChatItemDataPayload?

        if (item2 == null) return 0
        if (item1 == null) return -1
        // A second item sent before minSentTime compares as equal, and a missing time counts as 0.
        // Because insertSorted passes the new item second, it then skips insertion.
        if ((item2.payload.sentTime ?: 0L) < minSentTime) {
            return 0
        }

        return item1.comparePayload(item2)
    }
}
