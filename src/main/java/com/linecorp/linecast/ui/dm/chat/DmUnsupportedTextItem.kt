/*
 * Shows a placeholder row for a message this client does not render, with its time label and an
 * update button whose click goes to the listener's onUpdateApp. It has no loading or retry state
 * and can never be deleted.
 */
package com.linecorp.linecast.ui.dm.chat

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.linecorp.linecast.apiclient.p7model.DirectMessageView
import com.linecorp.linecast.ui.common.message.ItemViewHolder
import com.linecorp.linecast.ui.dm.callback.ItemEventListener
import com.linecorp.live.R

class DmUnsupportedTextItem : DirectMessageItem {
    private val listener: ItemEventListener

    /**
     * The sequence is the creation time in milliseconds rather than the message's chat serial, so
     * it depends on when the item was built, not on the message.
     */
    constructor(dm: DirectMessageView, listener: ItemEventListener) : super(dm,
        System.currentTimeMillis().toString(), R.layout.item_dm_unsupported_text_chat) {
        this.listener = listener
    }

    override fun bind(holder: ItemViewHolder, position: Int) {
        super.bind(holder, position)

        // time
        val timeView = holder.findView(R.id.time_view) as TextView
        val timeLabel = timeLabel
        // An empty or null label leaves the time view INVISIBLE, keeping its space in the row.
        if (!TextUtils.isEmpty(timeLabel)) {
            timeView.text = timeLabel
            timeView.visibility = View.VISIBLE
        } else {
            timeView.visibility = View.INVISIBLE
        }

        // update button
        val updateButton = holder.findView(R.id.update_button) as TextView
        // The listener receives this item along with the clicked view, so it can act on this
        // specific row.
        updateButton.setOnClickListener { v -> listener.onUpdateApp(v, this@DmUnsupportedTextItem) }
    }

    override val isDeletable: Boolean get() {
        return false
    }
}
