/*
 * Binds one row of a PK ranking list and posts a `RankingClickEvent` when the row is tapped.
 * `rank` is zero-based. Ranks below the size of `RANKING_BADGES` (three entries) get a badge
 * image, and any other rank gets a number showing rank + 1. The name, viewer level, PK points
 * (through `formatMillions`) and framed profile image all come from `user`. A listener on
 * `itemView` posts the event carrying that user.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.apiclient.p7model.UserPKRankingView
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.component.FrameThumbnail
import com.linecorp.linecast.ui.common.component.LevelTextView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.widget.TextViewCompat
import com.linecorp.live.R

import kotlinx.android.extensions.LayoutContainer

import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(layoutId = R.layout.item_player_ranking_pk_dialog_recycler, holderClass = PkRankingItem.PkRankingViewHolder::class)
class PkRankingItem(private val rank: Int, val user: UserPKRankingView, private val eventBus: EventBus) : ItemView<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

    /**
     * Posted on the `EventBus` with the tapped row's user.
     */
    class RankingClickEvent(val user: UserPKRankingView)

    class PkRankingViewHolder(override val containerView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun bind(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        with(holder as PkRankingViewHolder) {
            // Example: rank 0 shows the first badge and hides the number, while rank 3 hides the
            // badge and shows "4". A negative rank also takes the else branch, so -1 shows "0".
            // Both branches set both visibilities so a recycled row does not keep the other mode.
            if (rank >= 0 && rank < RANKING_BADGES.size) {
                containerView.findViewById<ImageView>(ViewIds.profile_ranking_badge)
                        .setImageResource(RANKING_BADGES[rank])
                containerView.findViewById<ImageView>(ViewIds.profile_ranking_badge).visibility = View.VISIBLE
                containerView.findViewById<TextViewCompat>(ViewIds.ranking_number).visibility = View.GONE
            } else {
                containerView.findViewById<ImageView>(ViewIds.profile_ranking_badge).visibility = View.GONE
                containerView.findViewById<TextViewCompat>(ViewIds.ranking_number)
                        .text = (rank + 1).toString()
                containerView.findViewById<TextViewCompat>(ViewIds.ranking_number).visibility = View.VISIBLE
            }
            containerView.findViewById<TextViewCompat>(ViewIds.name)
                    .text = user.name
            containerView.findViewById<LevelTextView>(ViewIds.level)
                    .setLevel(LevelTextView.LevelType.VIEWER, user.userLevel)
            containerView.findViewById<TextView>(ViewIds.ranking_score)
                    .text = CountFormatter.formatMillions(user.pkPoint)

            containerView.findViewById<FrameThumbnail>(ViewIds.profile_image_container).showEquipItem(
                    FrameThumbnail.FrameSize.LARGE,
                    ImageSize.ProfileM,
                    user.profileImageUrl,
                    user.equipItem)
        }
        // This runs after the cast above, so it is reached only for a `PkRankingViewHolder`. The
        // new listener replaces the one left by a previous bind.
        holder.itemView.setOnClickListener(RankingClickListener())
    }

    private inner class RankingClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            eventBus.post(RankingClickEvent(user))
        }
    }

    companion object {

        /**
         * Order matters: a zero-based `rank` indexes this array directly, so index 0 must be the
         * first-place badge.
         */
        private val RANKING_BADGES = intArrayOf(
                R.drawable.img_live_player_ranking_1st,
                R.drawable.img_live_player_ranking_2nd,
                R.drawable.img_live_player_ranking_3rd)
    }
}
