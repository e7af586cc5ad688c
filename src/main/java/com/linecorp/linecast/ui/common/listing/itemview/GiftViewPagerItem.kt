/*
 * Shows a fixed list of gift items as a four-column vertical grid nested inside one row of an
 * outer list. Each bind hands the list to this item's own ListingAdapter2, then attaches that
 * adapter and a new GridLayoutManager to the row's inner RecyclerView.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer

@RecyclerItemViewMarker(layoutId = R.layout.item_gift_view_pager,
        holderClass = GiftViewPagerItem.GiftViewPagerHolder::class)
class GiftViewPagerItem constructor(private val itemList: ArrayList<ItemView<*>>): ItemView<RecyclerView.ViewHolder> {

    /**
     * Created once per item and reattached on every bind, so a recycled holder picks up this
     * item's adapter.
     */
    private val adapter = ListingAdapter2()

    override fun bind(holder: RecyclerView.ViewHolder?) {
        // The cast is nullable, so a null holder returns early; a holder of another class still
        // throws.
        val viewHolder = holder as GiftViewPagerHolder?
        if (viewHolder == null) return

        adapter.setItems(itemList)
        viewHolder.containerView.findViewById<RecyclerView>(ViewIds.recycler_view).adapter = adapter
        // The span count is 4, so for example 10 items fill rows of 4, 4 and 2.
        viewHolder.containerView.findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = GridLayoutManager(viewHolder.itemView.context, 4, GridLayoutManager.VERTICAL, false)
    }

    class GiftViewPagerHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View
            get() = itemView
    }
}
