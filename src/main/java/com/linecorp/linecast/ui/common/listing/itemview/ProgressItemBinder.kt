/*
 * Binds the loading-indicator row: bind makes the ProgressBar visible and does nothing else.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer

@RecyclerItemViewMarker(
        layoutId = R.layout.item_progress_view,
        holderClass = ProgressItemBinder.ProgressViewHolder::class)
class ProgressItemBinder : ItemView<RecyclerView.ViewHolder> {
    companion object ProgressBinderCompanion

    class ProgressViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer

    override fun bind(holder: RecyclerView.ViewHolder) {
        // The nullable cast makes only a null holder return early; a non-null holder of another
        // class still fails the cast.
        val b = holder as ProgressViewHolder? ?: return;

        val itemView = b.itemView
        itemView.findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE
    }
}
