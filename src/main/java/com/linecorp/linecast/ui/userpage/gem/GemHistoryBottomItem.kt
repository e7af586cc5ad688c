/*
 * Defines a gem history row with no data of its own: bind leaves the holder untouched, so the row
 * shows only what the gem_history_item_bottom layout holds.
 */
package com.linecorp.linecast.ui.userpage.gem

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R

@RecyclerItemViewMarker(layoutId = R.layout.gem_history_item_bottom, holderClass = GemHistoryBottomItem.GemHistoryBottomViewHolder::class)
class GemHistoryBottomItem : ItemView<RecyclerView.ViewHolder> {

    /**
     * Nothing is set here, so this item makes no cast of the holder it receives.
     */
    override fun bind(holder: RecyclerView.ViewHolder) {
    }

    class GemHistoryBottomViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView)
}
