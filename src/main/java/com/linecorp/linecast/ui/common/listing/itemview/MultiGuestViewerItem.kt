/*
 * Binds one user row in a multi-guest viewer list and turns taps on it into events. `bind` casts
 * the holder to `MultiGuestViewHolder` and fills the frame thumbnail, name and viewer level from
 * the `UserView` given at construction. It then installs two listeners. A tap on the whole row
 * posts a `ViewerAction` of type ITEM on the shared `EventBus`, and a tap on the invite button
 * posts INVITE. Both carry the same user, so subscribers can tell them apart only by `type`.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.apiclient.p7model.UserView
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.component.FrameThumbnail
import com.linecorp.linecast.ui.common.component.LevelTextView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R

import kotlinx.android.extensions.LayoutContainer

import org.greenrobot.eventbus.EventBus

/**
 * The annotation pairs the layout with the holder class. That holder class must be the one `bind`
 * casts to, or the cast throws.
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_multiguest_viewer, holderClass = MultiGuestViewerItem.MultiGuestViewHolder::class)
class MultiGuestViewerItem(val user: UserView,
                           private val eventBus: EventBus) : ItemView<RecyclerView.ViewHolder> {

    class MultiGuestViewHolder(override val containerView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(containerView),
            LayoutContainer

    /**
     * Event object posted on the `EventBus`. `user` is the row's user whichever action fired it.
     */
    class ViewerAction(val type: ViewerActionType, val user: UserView) {

        enum class ViewerActionType {
            ITEM, // 아이템 선택
            INVITE // 초대 (버튼)
        }
    }

    /**
     * The holder must be a `MultiGuestViewHolder`; any other type throws ClassCastException here.
     */
    override fun bind(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        with(holder as MultiGuestViewHolder) {
            containerView.findViewById<FrameThumbnail>(ViewIds.profileFrameThumbnail)
                    .showEquipItem(FrameThumbnail.FrameSize.MEDIUM,
                            ImageSize.ProfileM,
                            user.profileImageUrl,
                            user.equipItem)

            containerView.findViewById<TextView>(ViewIds.userName)
                    .text = user.name
            containerView.findViewById<LevelTextView>(ViewIds.userLevel)
                    .setLevel(LevelTextView.LevelType.VIEWER, user.userLevel)
            // New listener instances replace the previous ones on every bind, so a recycled holder
            // posts for the user bound last. The clickable button consumes its own taps, so
            // pressing it posts only INVITE, not ITEM.
            containerView.findViewById<Button>(ViewIds.inviteBtn)
                    .setOnClickListener(InviteClickListener())

            holder.itemView.setOnClickListener(ItemClickListener())
        }
    }

    /**
     * An inner class, so it reads `user` and `eventBus` from the enclosing item at click time.
     */
    private inner class ItemClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            eventBus.post(ViewerAction(ViewerAction.ViewerActionType.ITEM, user))
        }
    }

    private inner class InviteClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            eventBus.post(ViewerAction(ViewerAction.ViewerActionType.INVITE, user))
        }
    }
}
