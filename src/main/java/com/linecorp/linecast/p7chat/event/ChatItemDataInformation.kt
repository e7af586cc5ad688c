/*
 * Chat list entry holding an optional message text and access policy, with view type 1002.
 */
package com.linecorp.linecast.p7chat.event

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy

data class ChatItemDataInformation(
    val msg: String?,
    val accessPolicy: AccessPolicy?
) : ChatItem {

    override val viewType: Int = 1002
}
