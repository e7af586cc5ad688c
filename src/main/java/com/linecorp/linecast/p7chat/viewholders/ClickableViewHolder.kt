/*
 * Gives a chat row with no bound content a click handler that reports the row's payload to the
 * MessageClickListener.
 */
package com.linecorp.linecast.p7chat.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.p7chat.MessageClickListener
import com.linecorp.linecast.p7chat.model.Payload
import kotlinx.android.extensions.LayoutContainer

class ClickableViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), PayloadBinder, LayoutContainer {

    override fun bind(payload: Payload<*>, listener: MessageClickListener) {
        // The listener is replaced on every bind because holders are recycled, so the row reports
        // the payload it shows now and not an earlier one.
        containerView.setOnClickListener(ClickableClickListener(listener, payload))
    }

    private class ClickableClickListener(
            private val listener: MessageClickListener,
            private val payload: Payload<*>
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            listener.onClickMessage(payload)
        }
    }

    companion object { @JvmStatic fun create(view: View) = ClickableViewHolder(view) }
}
