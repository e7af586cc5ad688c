/*
 * Shows a text chat message by putting the payload's string into the message view, with no click
 * handling.
 */
package com.linecorp.linecast.p7chat.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds.ids
import com.linecorp.linecast.p7chat.MessageClickListener
import com.linecorp.linecast.p7chat.model.Payload
import kotlinx.android.extensions.LayoutContainer

class TextMessageViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), PayloadBinder, LayoutContainer {

    override fun bind(payload: Payload<*>, listener: MessageClickListener) {
        // The cast throws when data is null or of another type, so callers must bind only String
        // payloads.
        containerView.findViewById<TextView>(ids.message).text = payload.data as String
    }

    companion object { @JvmStatic fun create(view: View) = TextMessageViewHolder(view) }

}
