/*
 * Shows a streamer row with a profile image, the name and a level badge typed as celebrity or
 * streamer. Both kinds of tap produce a StreamerClickEvent. The request button posts it on the
 * injected bus, while a tap on the row posts it as a sticky event on the default bus. EventBus
 * keeps the latest sticky event of a type for subscribers that register later.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.component.LevelTextView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_matching_pk_streamer.*
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(layoutId = R.layout.item_matching_pk_streamer, holderClass = StreamerItem2.StreamerViewHolder::class)
class StreamerItem2(
    val streamer: StreamerView,
    val eventBus: EventBus
) : ItemView<RecyclerView.ViewHolder> {
    override fun bind(holder: RecyclerView.ViewHolder) {
        holder as StreamerViewHolder
        val imageSize = ImageSize.ProfileM
        imageSize.loadWithDefaults(holder.streamerImage, streamer.profileImageUrl, true)
        holder.userName.text = streamer.name

        // isCelebrity chooses the badge type, and streamerLevel is passed through unchanged.
        holder.level.setLevel(
            if (streamer.isCelebrity) LevelTextView.LevelType.CELEB else LevelTextView.LevelType.STREAMER,
            streamer.streamerLevel
        )

        // The listener is replaced on every bind, so the event always carries the streamer this
        // row shows.
        holder.requestBtn.setOnClickListener {
            eventBus.post(StreamerClickEvent(streamer))
        }

        holder.itemView.setOnClickListener {
            // Unlike the button, a tap on the row posts through EventBus.getDefault() with e() rather than
            // the injected bus.
            EventBus.getDefault().postSticky(StreamerClickEvent(streamer))
        }
    }

    /**
     * Both tap paths send this same class, so subscribers can tell them apart only by the bus they
     * listen on and whether they read sticky events.
     */
    class StreamerClickEvent(val streamer: StreamerView)

    class StreamerViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer
}
