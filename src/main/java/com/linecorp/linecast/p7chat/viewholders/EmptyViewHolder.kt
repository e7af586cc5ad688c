/*
 * Supplies a holder whose row is left exactly as inflated.
 */
package com.linecorp.linecast.p7chat.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.p7chat.MessageClickListener
import com.linecorp.linecast.p7chat.model.Payload
import kotlinx.android.extensions.LayoutContainer

class EmptyViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), PayloadBinder, LayoutContainer {
    /**
     * Both arguments are ignored, so the row shows no payload data and gets no click handler.
     */
    override fun bind(payload: Payload<*>, listener: MessageClickListener) {
    }

    companion object { @JvmStatic fun create(view: View) = EmptyViewHolder(view) }
}
