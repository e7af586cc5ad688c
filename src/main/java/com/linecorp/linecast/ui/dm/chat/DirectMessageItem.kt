/*
 * Adapts a direct message, which may be absent, into a list item. The message's creation start
 * time yields a day string, used as a grouping key, and an hour-minute label, while open flags let
 * subclasses hide the avatar or block selection and deletion.
 */
package com.linecorp.linecast.ui.dm.chat

import com.linecorp.linecast.apiclient.p7model.DirectMessageView
import com.linecorp.linecast.ui.common.message.AdapterItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class DirectMessageItem(
    @JvmField var directMessage: DirectMessageView?,
    key: String,
    resId: Int
) : AdapterItem(key, resId), MessageIdentity {

    private val dayFormat = SimpleDateFormat("MM.dd.yyyy", Locale.US)
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.US)

    /**
     * Returns -1 when no message is attached.
     */
    override val chatSn: Int get() = directMessage?.chatSn ?: -1
    override val displayKey: String
        get() = directMessage?.createdTime?.run { dayFormat.format(Date(startTime)) } ?: ""

    open val timeLabel: String
        get() = directMessage?.createdTime?.run { timeFormat.format(Date(startTime)) } ?: ""

    open val isAvatarVisible: Boolean get() = true

    open val isSelectable: Boolean get() = true

    open val isDeletable: Boolean get() = true

    open val isSystemMessage: Boolean get() = false
}
