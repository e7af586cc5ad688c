/*
 * Shows an expired message with its own layout, with no day key, time label or avatar, and with
 * selection and deletion turned off.
 */
package com.linecorp.linecast.ui.dm.chat

import com.linecorp.linecast.apiclient.p7model.DirectMessageView
import com.linecorp.live.R

class ExpiredMessageItem(directMessage: DirectMessageView) : DirectMessageItem(
    directMessage,
    System.currentTimeMillis().toString(),
    R.layout.item_dm_expired_text_chat
) {

    /**
     * Blank, so no date header is drawn above it.
     */
    override val displayKey: String get() = ""

    override val timeLabel: String get() = ""

    override val isAvatarVisible: Boolean get() = false

    override val isSelectable: Boolean get() = false

    override val isDeletable: Boolean get() = false
}
