/*
 * Shows a chat row announcing a new debate, using a fixed string resource.
 */
package com.linecorp.linecast.p7chat.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds.ids
import com.linecorp.linecast.p7chat.MessageClickListener
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer

class NewDebateViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), PayloadBinder, LayoutContainer {

    override fun bind(payload: Payload<*>, listener: MessageClickListener) {
        // The payload and the listener are ignored and no click handler is set, so every row of
        // this type reads the same and does nothing when tapped.
        containerView.findViewById<TextView>(ids.message).setText(R.string.liveglobal_stream_desc_newdebate)
    }

    companion object { @JvmStatic fun create(view: View) = NewDebateViewHolder(view) }
}
