/*
 * Shows a private text message as one chat row, following the same pattern as the gift row. The
 * message constructor picks the own or other layout from the sender, while the text-only
 * constructor builds a pending own row that starts in the loading state. bind writes the text,
 * time label, spinner and retry button from the item's fields. hideLoading and showRetry update
 * both the flags and any currently bound view, so state survives rebinding.
 */
package com.linecorp.linecast.ui.dm.chat

import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.DirectMessageView
import com.linecorp.linecast.ui.common.message.ItemViewHolder
import com.linecorp.linecast.ui.dm.callback.ItemEventListener
import com.linecorp.live.R

class DmPrivateTextItem : DirectMessageItem,
    LoadableItem {

    /**
     * Read on every bind, so a new value appears the next time the row is bound.
     */
    @JvmField
    var text: String?
    private var mine: Boolean = false
    private var loading: Boolean = false
    private var showRetry: Boolean = false
    private val listener: ItemEventListener

    private constructor(dm: DirectMessageView?,
                        sequence: String,
                        layout: Int,
                        listener: ItemEventListener,
                        text: String?,
                        loading: Boolean,
                        mine: Boolean) : super(dm, sequence, layout) {
        this.listener = listener
        this.text = text
        this.loading = loading
        this.mine = mine
    }

    /**
     * getMsgText may return null; the TextView then shows empty text.
     */
    constructor(dm: DirectMessageView, listener: ItemEventListener) : this(dm, dm.chatSn.toString(),
        if (LineCastApp.getSession().userId == dm.senderId)
            R.layout.item_dm_my_text_chat
        else
            R.layout.item_dm_others_text_chat, listener, dm.getMsgText(), false, LineCastApp.getSession().userId == dm.senderId)
    /**
     * No message serial exists yet, so the sequence is the current time in milliseconds; loading
     * true keeps the spinner on until hideLoading.
     */
    constructor(text: String?, listener: ItemEventListener) : this(null,
        System.currentTimeMillis().toString(), R.layout.item_dm_my_text_chat, listener, text, true, true)

    /**
     * Gives -1 for an item built from text alone, which has no directMessage.
     */
    override val chatSn: Int get() {
        return directMessage?.chatSn ?: -1
    }

    override val isSystemMessage: Boolean get() {
        return layoutResId == R.layout.item_dm_my_text_chat
    }

    override fun bind(holder: ItemViewHolder, position: Int) {
        super.bind(holder, position)
        val textView = holder.findView(R.id.textView) as TextView
        textView.text = text
        textView.setOnClickListener { v -> listener.onClickItem(v, this) }
        textView.setOnLongClickListener { v -> listener.onLongClickItem(v, this) }

        // time
        val timeView = holder.findView(R.id.time_view) as TextView
        val timeLabel = timeLabel
        // INVISIBLE keeps the time view's space in the layout even when there is no label.
        if (!TextUtils.isEmpty(timeLabel)) {
            timeView.text = timeLabel
            timeView.visibility = View.VISIBLE
        } else {
            timeView.visibility = View.INVISIBLE
        }

        // show loading
        val loadingView = holder.findView(R.id.loading_view) as ProgressBar
        if (loading) {
            loadingView.visibility = View.VISIBLE
        } else {
            loadingView.visibility = View.INVISIBLE
        }

        // show retry
        val retryView = holder.findView(R.id.retry_view) as TextView
        if (showRetry) {
            retryView.visibility = View.VISIBLE
            // Clearing the flag first means a later rebind hides the button unless showRetry is
            // called again.
            retryView.setOnClickListener({ v ->
                showRetry = false
                listener.onClickRetry(v, this@DmPrivateTextItem)
            })
        } else {
            retryView.visibility = View.INVISIBLE
        }
    }

    override fun hideLoading() {
        loading = false
        // When the item is not bound only the flag changes; bind applies it later.
        val holder = viewHolder
        if (holder != null) {
            val loadingView = holder.findView(R.id.loading_view) as ProgressBar
            loadingView.visibility = View.INVISIBLE
        }
    }

    /**
     * Installs the same retry handler as bind, so the retry works whether the failure arrives
     * before or after binding.
     */
    override fun showRetry() {
        showRetry = true
        val holder = viewHolder
        if (holder != null) {
            val retryView = holder.findView(R.id.retry_view) as TextView
            retryView.visibility = View.VISIBLE
            retryView.setOnClickListener({
                showRetry = false
                listener.onClickRetry(it, this@DmPrivateTextItem)
            })
        }
    }

    /**
     * Own messages cannot be deleted; received ones can.
     */
    override val isDeletable: Boolean get() {
        return !mine
    }
}
