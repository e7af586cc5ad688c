/*
 * Fills one PK history row from a UserPKHistoryView: opponent name, reward type, outcome, points,
 * rubies, profile image, live badge and end time. A click on the opponent points area posts an
 * OpponentSelectedEvent carrying the opponent streamer to the optional event bus.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.linecorp.linecast.LinecastResources.ViewIds
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.apiclient.p7model.UserPKHistoryView
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiclient.p7model.enums.PKRewardType
import com.linecorp.linecast.billing.LiveBadgeHelper
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.component.LevelTextView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.date.DateFormats
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus

import java.util.Date

@RecyclerItemViewMarker(
    layoutId = R.layout.item_pledge_pk_score,
    holderClass = PledgePkScoreItemView.PledgePkScoreViewHolder::class
)
class PledgePkScoreItemView(
    private val pkHistory: UserPKHistoryView,
    private val apngManager: RecyclerItemViewApngManager,
    private val eventBus: EventBus?
) : ItemView<RecyclerView.ViewHolder> {

    override fun bind(holder: RecyclerView.ViewHolder) {
        holder as PledgePkScoreViewHolder
        // Both early returns come before any view is written, so a history without an opponent or
        // PK properties leaves every view in the row as it was.
        val opponentStreamer = pkHistory.opponentStreamer ?: return
        val pkProp = pkHistory.pkProp ?: return

        val containerView = holder.containerView
        containerView.findViewById<TextView>(ViewIds.opponent_name).text = opponentStreamer.name

        // Reward types other than WINNER and INDIVIDUAL give null, which sets the reward label's
        // text to null.
        val rewardTypeString = when {
            pkProp.pkRewardType == PKRewardType.WINNER -> holder.itemView.resources.getString(R.string.liveglobal_battlesettings_desc_winnertakesall)
            pkProp.pkRewardType == PKRewardType.INDIVIDUAL -> holder.itemView.resources.getString(R.string.liveglobal_battlesettings_desc_keepyourshare)
            else -> null
        }
        containerView.findViewById<TextView>(ViewIds.pk_reward_type).text = rewardTypeString

        val ownerPointsLong = pkHistory.ownerPoint
        val opponentPointsLong = pkHistory.opponentPoint
        // The outcome label is set only when both points are known, and it is judged from the
        // owner's side: 120 against 80 shows the win string, and equal points show draw.
        if (ownerPointsLong != null && opponentPointsLong != null) {
            val ownerState = containerView.findViewById<TextView>(ViewIds.owner_state)
            when {
                ownerPointsLong > opponentPointsLong -> ownerState.text = holder.itemView.resources.getString(R.string.liveglobal_battlehistory_desc_win)
                ownerPointsLong < opponentPointsLong -> ownerState.text = holder.itemView.resources.getString(R.string.liveglobal_battlehistory_desc_lose)
                else -> ownerState.text = holder.itemView.resources.getString(R.string.liveglobal_battlehistory_desc_draw)
            }
            containerView.findViewById<LevelTextView>(ViewIds.owner_points).text = CountFormatter.formatCount(ownerPointsLong.toLong())
            containerView.findViewById<LevelTextView>(ViewIds.opponent_points).text = CountFormatter.formatCount(opponentPointsLong.toLong())
        }
        // A missing point value shows "0"; otherwise the value is converted to Long and passed
        // through CountFormatter.formatCount.
        containerView.findViewById<LevelTextView>(ViewIds.owner_points).text = ownerPointsLong?.let { CountFormatter.formatCount(it.toLong()) } ?: "0"
        containerView.findViewById<LevelTextView>(ViewIds.opponent_points).text = opponentPointsLong?.let { CountFormatter.formatCount(it.toLong()) } ?: "0"

        // Ruby totals follow the same rule: formatted when present, "0" when null.
        containerView.findViewById<LevelTextView>(ViewIds.owner_coins).text = pkHistory.ownerRuby?.let { CountFormatter.formatCount(it.toLong()) } ?: "0"
        containerView.findViewById<LevelTextView>(ViewIds.opponent_coins).text = pkHistory.opponentRuby?.let { CountFormatter.formatCount(it.toLong()) } ?: "0"

        ImageSize.ProfileM.loadWithDefaults(containerView.findViewById(ViewIds.opponent_profile_image), opponentStreamer.profileImageUrl, true)

        containerView.findViewById<ImageView>(ViewIds.opponent_live_indicator).apply {
            // INVISIBLE, not GONE, keeps the indicator's space in the layout while the opponent is
            // off air.
            visibility = if (opponentStreamer.onAir) View.VISIBLE else View.INVISIBLE
        }

        val badgeContainer = containerView.findViewById<RelativeLayout>(ViewIds.badge_container)
        // When the opponent has no stream properties, the badge is bound as not private and with
        // LiveMode.NULL.
        val isPrivate = opponentStreamer.onAirStreamProp?.accessPolicy == AccessPolicy.PRIVATE
        LiveBadgeHelper.instance.bind(opponentStreamer.onAir, isPrivate, opponentStreamer.onAirStreamProp?.liveMode ?: LiveMode.NULL, badgeContainer, apngManager, true)

        // Date reads pkGameEndTime as epoch milliseconds; a null end time sets the date text to
        // null.
        containerView.findViewById<TextView>(ViewIds.pk_date).text = pkHistory.pkGameEndTime?.let {
            DateFormats.shortDateTimeFormat().format(Date(it))
        }

        // A new listener is set on every bind, replacing the previous one, so a recycled holder
        // reports this row's opponent.
        containerView.findViewById<ConstraintLayout>(ViewIds.opponent_points_container).setOnClickListener(OpponentClickListener(opponentStreamer))
    }

    /**
     * LayoutContainer supplies containerView for the id lookups in bind.
     */
    class PledgePkScoreViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * Declared inner so it can reach the item's eventBus; because the call uses ?., nothing is
     * posted when the bus is null.
     */
    private inner class OpponentClickListener(val streamer: StreamerView) : View.OnClickListener {
        override fun onClick(v: View?) {
            eventBus?.post(OpponentSelectedEvent(streamer))
        }
    }

    class OpponentSelectedEvent(@JvmField val streamer: StreamerView)
}
