/*
 * Shows an official text message in the chat list, choosing the own or others layout by comparing
 * the session user with the sender. bind fills in the message text and the time label. It forwards
 * long presses on the official layout and taps on the go button to the listener.
 */
package com.linecorp.linecast.ui.dm.chat

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.DirectMessageOfficialTextBodyView
import com.linecorp.linecast.apiclient.p7model.DirectMessageView
import com.linecorp.linecast.ui.common.message.ItemViewHolder
import com.linecorp.linecast.ui.dm.callback.ItemEventListener
import com.linecorp.live.R

class OfficialTextChatItem(item: DirectMessageView, val listener: ItemEventListener) : DirectMessageItem(
        item,
        "${item.chatSn}",
        if (LineCastApp.getSession().getUserId() == item.senderId) R.layout.item_dm_my_official_text_chat
        else R.layout.item_dm_others_official_text_chat) {
    init {
        this.directMessage = item
    }

    /**
     * The cast throws ClassCastException at construction if the message body is not an official
     * text body.
     */
    val officialBody: DirectMessageOfficialTextBodyView = item.messageBody as DirectMessageOfficialTextBodyView

    /**
     * Never selectable, and never deletable whoever the sender is.
     */
    override val isSelectable: Boolean get() = false

    /**
     * Falls back to -1 when no message is attached.
     */
    override val chatSn: Int
        get() = directMessage?.chatSn ?: -1

    override val isDeletable: Boolean
        get() = false

    override fun bind(holder: ItemViewHolder, position: Int) {
        super.bind(holder, position)

        val textView = holder.findView(R.id.textView) as TextView
        textView.text = officialBody.message

        holder.findView<View>(R.id.official_layout).setOnLongClickListener { v -> listener.onLongClickItem(v, this@OfficialTextChatItem) }

        val timeView = holder.findView(R.id.time_view) as TextView
        val timeLabel = this.timeLabel
        if (!TextUtils.isEmpty(timeLabel)) {
            timeView.text = timeLabel
            timeView.visibility = View.VISIBLE
        } else {
            timeView.visibility = View.GONE
        }

        val goButton = holder.findView(R.id.go_button) as TextView
        goButton.setOnClickListener { v -> listener.onGo(v, this@OfficialTextChatItem) }
    }
}
