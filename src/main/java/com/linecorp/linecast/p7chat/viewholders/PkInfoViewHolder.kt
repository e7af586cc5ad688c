/*
 * Binds a PK info chat row whose text, background and icon all come from PKInfoMessageData. The
 * type field decides whether the row is clickable: only "TYPE_CLICKABLE" shows the arrow and sends
 * clicks to the listener with the bound payload.
 */
package com.linecorp.linecast.p7chat.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.R as LinecastR
import com.linecorp.linecast.p7chat.MessageClickListener
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.data.PKInfoMessageData
import kotlinx.android.extensions.LayoutContainer

class PkInfoViewHolder(override val containerView: View
) : RecyclerView.ViewHolder(containerView), PayloadBinder, LayoutContainer {
    companion object { @JvmStatic fun create(view: View) = PkInfoViewHolder(view) }

    private val message: TextView
        get() = containerView.findViewById(LinecastR.id.message)

    private val icon: ImageView
        get() = containerView.findViewById(LinecastR.id.icon)

    private val arrow: ImageView
        get() = containerView.findViewById(LinecastR.id.arrow)

    override fun bind(payload: Payload<*>, listener: MessageClickListener) {
        // A hard cast, so payload data of any other type throws ClassCastException here.
        val messageData = payload.data as PKInfoMessageData

        message.text = messageData.message
        itemView.setBackgroundResource(messageData.background)
        icon.setImageResource(messageData.icon)

        if (messageData.type == "TYPE_CLICKABLE") {
            itemView.setOnClickListener(PkInfoClickListener(listener, payload))
            arrow.visibility = View.VISIBLE
        } else {
            // Clearing the listener matters because holders are recycled, and a clickable row's
            // listener would otherwise stay on a row that shouldn't respond.
            itemView.setOnClickListener(null)
            arrow.visibility = View.GONE
        }
    }

    private class PkInfoClickListener internal constructor(private val listener: MessageClickListener, private val payload: Payload<*>) : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onClickMessage(payload)
        }
    }
}
