/*
 * Binds a fixed text string into the empty_view of its row layout. Instances come only from the
 * companion factory because the constructor is private.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_empty_center.view.*

@RecyclerItemViewMarker(layoutId = R.layout.item_empty_center, holderClass = EmptyTextItemView.EmptyTextViewHolder::class)
class EmptyTextItemView private constructor(private val text: String) : ItemView<EmptyTextItemView.EmptyTextViewHolder> {

    companion object EmptyTextFactory {
        fun create(text: String): EmptyTextItemView = EmptyTextItemView(text)
    }

    override fun bind(vh: EmptyTextViewHolder?) {
        if (vh != null) {
            // A null holder skips binding. The text view is found through the synthetic accessor
            // on the holder's itemView.
            vh.containerView?.empty_view!!.text = text
        }
    }

    // Exposes itemView as containerView so that synthetic view lookups run on it.
    class EmptyTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView
    }
}
