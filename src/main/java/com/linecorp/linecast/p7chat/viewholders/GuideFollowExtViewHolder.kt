/*
 * Shows a follow guide row whose icon and label change with whether the streamer is already
 * followed, loads the streamer's avatar, and collapses the row to zero height while it is hidden.
 * Taps go to the action carried by GuideFollowExtMessageData. Unlike GuideExtViewHolder, create
 * takes a view that is already built.
 */
package com.linecorp.linecast.p7chat.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds.ids
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7chat.MessageClickListener
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.data.GuideFollowExtMessageData
import com.linecorp.linecast.util.image.CircleBorderTransformation
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer

class GuideFollowExtViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), PayloadBinder, LayoutContainer {

    override fun bind(payload: Payload<*>, listener: MessageClickListener) {
        // Hard cast: a payload with any other data type throws ClassCastException.
        val data = payload.data as GuideFollowExtMessageData
        val isFollowing = data.isFollowing

        // isFollowing chooses both the drawable here and the string below, so the two always agree
        // within one bind.
        containerView.findViewById<ImageView>(ids.icon).setImageDrawable(ContextCompat.getDrawable(
                containerView.findViewById<ImageView>(ids.icon).context,
                if (isFollowing) R.drawable.chat_guide_following else R.drawable.chat_guide_follow))

        containerView.findViewById<TextView>(ids.message).text = containerView.findViewById<TextView>(ids.message).context.getString(if (isFollowing)
            R.string.settings_notifications_following
        else
            R.string.liveglobal_chat_button_followstreamer)

        // Streamer avatar with a translucent black border
        ImageSize.ProfileS.loadWithListener(containerView.findViewById(ids.image),
                data.streamer?.profileImageUrl.orEmpty(),
                CircleBorderTransformation(containerView.findViewById<ImageView>(ids.image).context, 0x19000000, 0))

        // The avatar load above gets an empty URL when streamer or its profileImageUrl is null.
        // The listener captures this bind's data, so a recycled row acts on its current item.
        itemView.setOnClickListener(GuideFollowExtClickListener(data))

        // Collapse the row while the guide is hidden
        val lp = itemView.layoutParams
        // As in GuideExtViewHolder, reassigning layoutParams makes the height change take effect,
        // and WRAP_CONTENT restores the row when the guide shows again.
        lp.height = if (data.isShowing) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        itemView.layoutParams = lp
    }

    private class GuideFollowExtClickListener(private val data: GuideFollowExtMessageData) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Nothing happens when action is null.
            data.action?.invoke(data)
        }
    }

    companion object GuideFollowExtCompanion { @JvmStatic fun create(view: View) = GuideFollowExtViewHolder(view) }
}
