/*
 * Renders a chat row announcing the best-speaker award and forwards taps on the whole row to the
 * MessageClickListener with the bound payload.
 */
package com.linecorp.linecast.p7chat.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds.ids
import com.linecorp.linecast.p7chat.MessageClickListener
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.data.ChangeBestSpeakerData
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer

class AwardedBestViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), PayloadBinder, LayoutContainer {

    override fun bind(payload: Payload<*>, listener: MessageClickListener) {
        // The safe cast means that a payload that is not ChangeBestSpeakerData, or one with no
        // user, puts null into the format instead of throwing.
        containerView.findViewById<TextView>(ids.message).text = itemView.context.getString(R.string.liveglobal_stream_desc_awardedbest,
                (payload.data as? ChangeBestSpeakerData)?.user?.displayName)

        // A new listener on each bind keeps a recycled row reporting its current payload.
        containerView.setOnClickListener(AwardedBestClickListener(listener, payload))
    }

    private class AwardedBestClickListener(private val listener: MessageClickListener,
                                           private val payload: Payload<*>) : View.OnClickListener {

        override fun onClick(view: View) {
            listener.onClickMessage(payload)
        }
    }

    companion object { @JvmStatic fun create(view: View) = AwardedBestViewHolder(view) }
}
