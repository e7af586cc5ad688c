/*
 * Shows a month-and-year heading in the gem history list: the item holds a preformatted string,
 * and bind writes it into the layout's monthYear view.
 */
package com.linecorp.linecast.ui.userpage.gem

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.gem_history_item_month_year.*

@RecyclerItemViewMarker(layoutId = R.layout.gem_history_item_month_year, holderClass = GemHistoryMonthYearItem.MonthYearViewHolder::class)
class GemHistoryMonthYearItem(private val yearMonth: String) : ItemView<RecyclerView.ViewHolder> {

    // The cast assumes the holder was built from the class named in the marker; any other holder
    // throws ClassCastException.
    override fun bind(holder: RecyclerView.ViewHolder) {
        (holder as MonthYearViewHolder).monthYear.text = yearMonth
    }

    // Implementing LayoutContainer lets the synthetic monthYear accessor look views up inside
    // containerView and cache them per holder.
    class MonthYearViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
