/*
 * Shows a guide row with an icon and a message from GuideExtMessageData, collapses it to zero
 * height while the guide is hidden, and routes taps to the data's own action. The constructor is
 * private, so the layout is inflated only in create. On each bind the holder sets the icon, the
 * text, the height and the click handler in turn.
 */
package com.linecorp.linecast.p7chat.viewholders

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds.ids
import com.linecorp.linecast.p7chat.MessageClickListener
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.data.GuideExtMessageData
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlin.jvm.JvmStatic

class GuideExtViewHolder private constructor(override val containerView: View) : RecyclerView.ViewHolder(containerView), PayloadBinder, LayoutContainer {

    override fun bind(payload: Payload<*>, listener: MessageClickListener) {
        // Hard cast: any other data type throws ClassCastException.
        val data = payload.data as GuideExtMessageData
        val message = data.message

        val spanned = SpannableStringBuilder(message)

        containerView.findViewById<ImageView>(ids.icon).setImageDrawable(
                ContextCompat.getDrawable(containerView.findViewById<ImageView>(ids.icon).context, data.iconResId))

        containerView.findViewById<TextView>(ids.message).apply {
            text = spanned
        }

        // Collapse the row while the guide is hidden
        val lp = itemView.layoutParams
        // Inflating with the parent in create gives the view layout params, so lp is not null
        // here. Reassigning them on the next line is what makes the view lay out again, because
        // changing lp alone does not.
        lp.height = if (data.isShowing) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        itemView.layoutParams = lp

        itemView.setOnClickListener(GuideExtClickListener(data))
    }

    private class GuideExtClickListener(private val data: GuideExtMessageData) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A null action makes the tap do nothing.
            data.action?.invoke(data)
        }
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup): GuideExtViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_message_guide_ext, parent, false)
            return GuideExtViewHolder(view)
        }
    }
}
