/*
 * Chat list entry wrapping optional guide message data, with view type 1003.
 */
package com.linecorp.linecast.p7chat.event

import com.linecorp.linecast.p7chat.model.data.GuideMessageData

data class ChatItemDataGuide(
    val guideMessageData: GuideMessageData?,
) : ChatItem {
    override val viewType = 1003
}
