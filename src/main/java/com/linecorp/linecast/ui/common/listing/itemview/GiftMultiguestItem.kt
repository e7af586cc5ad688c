/*
 * Shows one multi-guest audio slot as a profile image with a position badge. The row is dimmed
 * unless highlighted. A tap posts an ItemEvent carrying the role, multiAudioId and slotId on the
 * given bus. bind does all the work, and the holder exposes the layout's views through
 * LayoutContainer.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.apiclient.p7model.SlotInfoView
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_gift_multiguest.*
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(
    layoutId = R.layout.item_gift_multiguest,
    holderClass = GiftMultiguestItem.GiftMultiguestViewHolder::class
)
class GiftMultiguestItem(
    val slotInfo: SlotInfoView,
    val role: GiftRole,
    private val highlighted: Boolean,
    val eventBus: EventBus
) : ItemView<RecyclerView.ViewHolder> {

    class GiftMultiguestViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    enum class GiftRole { HOST, GUEST }

    data class ItemEvent(val type: GiftRole?, val multiAudioId: String?, val slotId: Int)

    override fun bind(holder: RecyclerView.ViewHolder) {
        holder as GiftMultiguestViewHolder
        val size = ImageSize.ProfileM
        /**
         * When userView is null, a null URL is passed to loadWithDefaults.
         */
        size.loadWithDefaults(holder.profileView, slotInfo.userView?.profileImageUrl, true)

        val badge = holder.profileViewBadge

        /**
         * Slot 1 gets the host label and slots 2 through 8 show their own number. Any other id,
         * such as 0 or 9, hides the badge.
         */
        when (slotInfo.slotId) {
            1 -> {
                badge.text = holder.itemView.resources.getString(R.string.liveglobal_audiopanel_desc_panelhost);
                badge.visibility = View.VISIBLE
            }
            in 2..8 -> {
                badge.text = "${slotInfo.slotId}"
                badge.visibility = View.VISIBLE
            }
            else -> badge.visibility = View.GONE
        }

        /**
         * Using INVISIBLE rather than GONE keeps the indicator's space, so highlighted and plain
         * rows lay out alike. Rows that are not highlighted are drawn at 40% opacity.
         */
        if (highlighted) {
            holder.profileViewIndicator.visibility = View.VISIBLE
            holder.rootView.alpha = 1.0f
        } else {
            holder.profileViewIndicator.visibility = View.INVISIBLE
            holder.rootView.alpha = 0.4f
        }

        /**
         * The listener is replaced on every bind, so a recycled row reports the slot it currently
         * shows.
         */
        holder.itemView.setOnClickListener {
            eventBus.post(ItemEvent(role, slotInfo.multiAudioId, slotInfo.slotId))
        }
    }
}
