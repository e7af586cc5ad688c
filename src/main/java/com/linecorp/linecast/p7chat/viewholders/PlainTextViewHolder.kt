/*
 * Binds a chat row whose payload data is plain text into its message view.
 */
package com.linecorp.linecast.p7chat.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds.ids
import com.linecorp.linecast.p7chat.MessageClickListener
import com.linecorp.linecast.p7chat.model.Payload
import kotlinx.android.extensions.LayoutContainer

class PlainTextViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), PayloadBinder, LayoutContainer {

    override fun bind(payload: Payload<*>, listener: MessageClickListener) {
        // Hard cast: data that is null or not a String throws here instead of rendering. No click
        // handler is set.
        containerView.findViewById<TextView>(ids.message).text = payload.data as String
    }

    companion object { @JvmStatic fun create(view: View) = PlainTextViewHolder(view) }
}
