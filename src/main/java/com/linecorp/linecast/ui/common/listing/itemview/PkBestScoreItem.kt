/*
 * Binds one "best score" PK match row that shows the inviter and the invitee side by side. `bind`
 * first wipes every view through `clearRow`, so a recycled holder shows nothing stale, then stops
 * early if either stream is missing. When `pkPoint` is present, it compares the two point values
 * and shows win, lose or draw badges with the formatted points. It also records per-side result
 * strings that the click handlers capture later. A click on either side's container logs an
 * analytics action with that side's result, if there is one, and posts a `PkBestScoreClick`
 * carrying that streamer's id to the `EventBus`.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.apiclient.p7model.PKGameMainView
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.live.R

import kotlinx.android.extensions.LayoutContainer

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

@RecyclerItemViewMarker(layoutId = R.layout.item_pk_best, holderClass = PkBestScoreItem.PkBestScoreViewHolder::class)
class PkBestScoreItem(val game: PKGameMainView, private val eventBus: EventBus) : ItemView<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

    /**
     * Returns `itemView`, so every lookup through the container searches from the row's root view.
     */
    class PkBestScoreViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View
            get() = itemView
    }

    /**
     * `data` holds the id of the clicked streamer. `create` only wraps the id given to it.
     */
    class PkBestScoreClick(val data: String) {

        companion object {

            fun create(userId: String): PkBestScoreClick {
                return PkBestScoreClick(userId)
            }
        }
    }

    override fun bind(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        with(holder as PkBestScoreViewHolder? ?: return) {
            // Clearing runs before the early returns below, so a row that returns early still
            // shows no values from the item it last displayed.
            clearRow(this.containerView)
            // If either stream is missing the row is left cleared, with no
            // names, points or click handlers set.
            val ia = game.inviterStream ?: run {
                return
            }
            val ib = game.inviteeStream ?: run {
                return
            }

            val prop = game.pkProp
            // These are `var`s captured by the click lambdas further down. The lambdas read the
            // values assigned during this bind.
            var inviterResult: String? = null
            var inviteeResult: String? = null
            // Without pkPoint, the badges stay hidden, the points stay empty and both result strings stay
            // null, so clicks post an event but log nothing.
            game.pkPoint?.let {
                // A missing point counts as 0. For example, inviterPoint null and inviteePoint 5
                // gives ipVal 0 and ivVal 5, so the invitee wins.
                val ipVal = it.inviterPoint ?: 0L
                val ivVal = it.inviteePoint ?: 0L
                // Example: inviter 1200 and invitee 800 takes the first branch, giving inviter a
                // win badge, invitee a lose badge, and results "Win"/"Lose". Equal values,
                // including both null, fall to the draw branch.
                when {
                    ipVal > ivVal -> {
                        // Each branch makes both badges visible again because `clearRow` left them
                        // INVISIBLE.
                        this.containerView.findViewById<ImageView>(ViewIds.invitee_result_view).visibility = View.VISIBLE
                        this.containerView.findViewById<ImageView>(ViewIds.inviter_result_view).visibility = View.VISIBLE
                        this.containerView.findViewById<ImageView>(ViewIds.inviter_result_view)
                                .setImageResource(R.drawable.pk_home_bdg_bestmatchwin)
                        this.containerView.findViewById<ImageView>(ViewIds.invitee_result_view)
                                .setImageResource(R.drawable.pk_home_bdg_bestmatchlose)
                        inviterResult = "Win"
                        inviteeResult = "Lose"
                    }
                    ipVal < ivVal -> {
                        this.containerView.findViewById<ImageView>(ViewIds.invitee_result_view).visibility = View.VISIBLE
                        this.containerView.findViewById<ImageView>(ViewIds.inviter_result_view).visibility = View.VISIBLE
                        this.containerView.findViewById<ImageView>(ViewIds.invitee_result_view)
                                .setImageResource(R.drawable.pk_home_bdg_bestmatchwin)
                        this.containerView.findViewById<ImageView>(ViewIds.inviter_result_view)
                                .setImageResource(R.drawable.pk_home_bdg_bestmatchlose)
                        inviterResult = "Lose"
                        inviteeResult = "Win"
                    }
                    else -> {
                        this.containerView.findViewById<ImageView>(ViewIds.invitee_result_view).visibility = View.VISIBLE
                        this.containerView.findViewById<ImageView>(ViewIds.inviter_result_view).visibility = View.VISIBLE
                        this.containerView.findViewById<ImageView>(ViewIds.invitee_result_view)
                                .setImageResource(R.drawable.pk_home_bdg_bestmatchdraw)
                        this.containerView.findViewById<ImageView>(ViewIds.inviter_result_view)
                                .setImageResource(R.drawable.pk_home_bdg_bestmatchdraw)
                        inviterResult = "Draw"
                        inviteeResult = "Draw"
                    }
                }
                // The points are formatted from the defaulted values, so a null point is shown as
                // a formatted 0 rather than left blank.
                this.containerView.findViewById<TextView>(ViewIds.inviter_point)
                        .text = CountFormatter.formatCount(ipVal)
                this.containerView.findViewById<TextView>(ViewIds.invitee_point)
                        .text = CountFormatter.formatCount(ivVal)
            }

            // This requires `streamer` to be non-null; a stream without a streamer throws
            // NullPointerException here, after the row has already been cleared.
            ia.let {
                ImageSize.ProfileS.loadWithDefaults(this.containerView.findViewById<ImageView>(ViewIds.inviter_image),
                        it.streamer!!.profileImageUrl, true)

                this.containerView.findViewById<TextView>(ViewIds.inviter_name)
                        .text = it.streamer!!.name
            }

            ib.let {
                ImageSize.ProfileS.loadWithDefaults(this.containerView.findViewById<ImageView>(ViewIds.invitee_image),
                        it.streamer!!.profileImageUrl, true)

                this.containerView.findViewById<TextView>(ViewIds.invitee_name)
                        .text = it.streamer!!.name
            }
            // click handlers run as coroutines
            this.containerView.findViewById<ConstraintLayout>(ViewIds.inviter_container).onClick {
                // The id is read from `game` when the click happens, not from `ia`. Streamer and
                // id must both be non-null at that moment.
                val target_id = game.inviterStream!!.streamer!!.id!!
                // The log runs only when a result string was set during this bind. The event below
                // is posted in either case.
                inviterResult?.let {
                    LineCastApp.getEventTracker()
                            .logActionWithAndroidPairs("PK", "BestScoreBoard_Click", it, Pair(2, target_id))
                }
                eventBus.post(PkBestScoreClick.create(target_id))
            }
            this.containerView.findViewById<ConstraintLayout>(ViewIds.invitee_container).onClick {
                // Mirrors the inviter handler, using the invitee's stream and the invitee's result
                // string.
                val target_id = game.inviteeStream!!.streamer!!.id!!
                inviteeResult?.let {
                    LineCastApp.getEventTracker()
                            .logActionWithAndroidPairs("PK", "BestScoreBoard_Click", it, Pair(2, target_id))
                }
                eventBus.post(PkBestScoreClick.create(target_id))
            }
        }
    }

    /**
     * Resets every view that `bind` may set, including the two click listeners. INVISIBLE rather
     * than GONE keeps the badges' space in the layout, so the row does not shift between states.
     */
    private fun clearRow(view: View) {
        view.findViewById<ImageView>(ViewIds.inviter_result_view).visibility = View.INVISIBLE
        view.findViewById<ImageView>(ViewIds.invitee_result_view).visibility = View.INVISIBLE
        view.findViewById<TextView>(ViewIds.inviter_point).text = null
        view.findViewById<TextView>(ViewIds.invitee_point).text = null
        view.findViewById<ImageView>(ViewIds.inviter_image).setImageDrawable(null)
        view.findViewById<ImageView>(ViewIds.invitee_image).setImageDrawable(null)
        view.findViewById<TextView>(ViewIds.inviter_name).text = null
        view.findViewById<TextView>(ViewIds.invitee_name).text = null
        view.findViewById<ConstraintLayout>(ViewIds.inviter_container).setOnClickListener(null)
        view.findViewById<ConstraintLayout>(ViewIds.invitee_container).setOnClickListener(null)
    }
}
