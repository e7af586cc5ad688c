/*
 * Renders one contributor ranking row: a medal image for the top positions or a plain number
 * otherwise, then the name, formatted score and profile image. position is zero based. The
 * companion's rankingBadges array supplies the medal for indices 0 through 2. A tap posts a
 * RankingClickEvent with this ranking on the given bus.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.apiclient.p7model.StreamerContributionRankingView
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_player_contributor_multiguest.*
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(
    layoutId = R.layout.item_player_contributor_multiguest,
    holderClass = RankingItem.RankingViewHolder::class
)
class RankingItem(
    private val position: Int,
    val ranking: StreamerContributionRankingView,
    val eventBus: EventBus
) : ItemView<RecyclerView.ViewHolder> {
    class RankingViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun bind(holder: RecyclerView.ViewHolder) {
        holder as RankingViewHolder

        // Each branch sets the visibility of both views, so a recycled row never shows a badge and
        // a number together. Position 0 gets the first medal, while position 3 shows the text "4".
        if (position in rankingBadges.indices) {
            holder.profile_ranking_badge.setImageResource(rankingBadges[position])
            holder.profile_ranking_badge.visibility = View.VISIBLE
            holder.ranking_number.visibility = View.GONE
        } else {
            holder.profile_ranking_badge.visibility = View.GONE
            holder.ranking_number.text = (position + 1).toString()
            holder.ranking_number.visibility = View.VISIBLE
        }
        holder.name.text = ranking.name

        holder.ranking_score.text = CountFormatter.formatCount(ranking.rankingScore)
        val imageSize = ImageSize.ProfileM
        imageSize.loadWithDefaults(
            holder.profile_image,
            ranking.profileImageUrl,
            true
        )
        // The listener is replaced on every bind, so the event always carries this row's ranking.
        holder.itemView.setOnClickListener { eventBus.post(RankingClickEvent(ranking)) }
    }

    class RankingClickEvent(val ranking: StreamerContributionRankingView)

    companion object {
        /**
         * Order matters, because index i is drawn for position i. The list's size decides how many
         * rows get a medal instead of a number.
         */
        private val rankingBadges = listOf(
            R.drawable.img_live_player_ranking_1st,
            R.drawable.img_live_player_ranking_2nd,
            R.drawable.img_live_player_ranking_3rd
        ).toIntArray()
    }
}
