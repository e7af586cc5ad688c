/*
 * Supplies a PK score list row that binds no data, so the item_pk_scores_empty layout named in its
 * marker annotation shows exactly as inflated.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R

@RecyclerItemViewMarker(
    layoutId = R.layout.item_pk_scores_empty,
    holderClass = PkScoresEmptyItemView.EmptyViewHolder::class
)
class PkScoresEmptyItemView : ItemView<RecyclerView.ViewHolder> {

    /**
     * Binding does nothing, so the holder is never cast or read.
     */
    override fun bind(holder: RecyclerView.ViewHolder) {}

    class EmptyViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView)
}
