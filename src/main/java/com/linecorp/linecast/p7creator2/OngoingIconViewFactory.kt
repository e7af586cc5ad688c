/*
 * Builds pager page holders for ongoing-event icons, choosing the layout and holder class by the
 * runtime type of each page's model.
 */
package com.linecorp.linecast.p7creator2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.linecorp.live.R
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter
import com.linecorp.linecast.ui.p7player.pnr.PledgeOngoingIconViewHolder
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingIconViewHolder
import org.greenrobot.eventbus.EventBus

class OngoingIconViewFactory : RecyclePagerAdapter.HolderFactory<Any> {

    /**
     * Pledge info gets the pledge icon layout and ranking event tiny info gets the ranking event
     * layout, each holder with the default EventBus. Any other model throws a RuntimeException
     * that names it, so the adapter must be fed only these two types.
     */
    override fun create(parent: ViewGroup, viewModel: Any, pageIndex: Int): RecyclePagerAdapter.PageHolder<Any>?{
        if (viewModel is PledgeInfoView) {
            // attachToRoot is false, so the inflated layout itself is returned and handed to the
            // holder.
            val layout = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_ongoing_icon_pledge, parent, false)
            // The unchecked cast lets the typed holder meet the factory's PageHolder<Any>
            // signature.
            return PledgeOngoingIconViewHolder(layout, EventBus.getDefault()) as RecyclePagerAdapter.PageHolder<Any>
        } else if (viewModel is RankingEventTinyInfoView) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_ongoing_icon_ranking_event, parent, false)
            return RankingEventOngoingIconViewHolder(view, EventBus.getDefault()) as RecyclePagerAdapter.PageHolder<Any>
        } else {
            throw RuntimeException("Invalid object:$viewModel")
        }
    }
}
