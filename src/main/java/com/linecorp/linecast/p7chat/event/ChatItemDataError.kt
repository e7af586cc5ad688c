/*
 * Chat list entry carrying an optional retry type, with view type 1001.
 */
package com.linecorp.linecast.p7chat.event

import com.linecorp.linecast.p7chat.ChatErrors

data class ChatItemDataError(
    val errorType: ChatErrors.RetryType?,
) : ChatItem {
    override val viewType = 1001
}
