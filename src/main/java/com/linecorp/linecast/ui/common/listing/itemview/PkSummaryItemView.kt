/*
 * Fills one summary row of PK battle results from a UserPKScoreView. The marker annotation ties
 * the row to its layout and holder class, and bind writes the match total and the win, lose and
 * draw counts into four text views.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.linecorp.linecast.LinecastResources.ViewIds
import com.linecorp.linecast.apiclient.p7model.UserPKScoreView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(
    layoutId = R.layout.item_pledge_pk_score_summary,
    holderClass = PkSummaryItemView.PkSummaryViewHolder::class
)
class PkSummaryItemView(
    private val score: UserPKScoreView,
    private val eventBus: EventBus
) : ItemView<RecyclerView.ViewHolder> {

    override fun bind(holder: RecyclerView.ViewHolder) {
        // The cast throws ClassCastException if the adapter passes any holder other than the
        // PkSummaryViewHolder declared in the marker.
        holder as PkSummaryViewHolder

        val containerView = holder.containerView
        // The total is the sum of the three outcomes, e.g. 3 wins, 2 losses and 1 draw show 6.
        val totalCount = score.run { drawCount + winCount + loseCount }
        containerView.findViewById<TextView>(ViewIds.pk_summary_total_match_text).text = totalCount.toString()
        containerView.findViewById<TextView>(ViewIds.pk_summary_win_count_text).text = score.winCount.toString()
        containerView.findViewById<TextView>(ViewIds.pk_summary_lose_count_text).text = score.loseCount.toString()
        containerView.findViewById<TextView>(ViewIds.pk_summary_draw_count_text).text = score.drawCount.toString()
    }

    /**
     * LayoutContainer supplies containerView, the inflated row that bind searches by view id.
     */
    class PkSummaryViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
