/*
 * Binds one step of a gem history row. The step's index is written as text, then compared with
 * gemCount to pick one of three looks: a grey gem for steps past the count, an animated image for
 * the step equal to it, and a coloured gem for earlier steps. The nested ViewHolder caches view
 * lookups by id, so repeated binds reuse views already found. The item is its own CoroutineScope
 * over the context given to its constructor, and bind launches the animation inside that scope.
 */
package com.linecorp.linecast.ui.userpage.gem

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.R.ViewIds
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.util.ApngHelper
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

@RecyclerItemViewMarker(
    layoutId = R.layout.gem_history_item_top,
    holderClass = GemHistoryItem.ViewHolder::class
)
open class GemHistoryItem(private val index: Int, private val gemCount: Int, override val coroutineContext: CoroutineContext) : ItemView<RecyclerView.ViewHolder>,
    CoroutineScope {

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private val viewCache = HashMap<Int, View?>()

        fun findCachedView(id: Int): View? {
            var v = viewCache[id]
            // A cached null reads the same as a missing entry, so an id whose lookup found nothing
            // is searched for again on every call.
            if (v == null) {
                v = containerView?.findViewById(id)
                viewCache[id] = v
            }

            return v
        }
    }

    final override fun bind(holder: RecyclerView.ViewHolder) {
        ((holder as ViewHolder).findCachedView(ViewIds.gemCount) as TextView).text = index.toString()
        // With gemCount 3, index 5 is shown grey, index 3 is animated and index 1 is coloured.
        when {
            // gems after the current one are shown grey
            index > gemCount -> {
                (holder.findCachedView(ViewIds.gemImage) as ImageView).let {
                    // Every branch sets the visibility of both image views, because a recycled
                    // holder may still show the state from its last bind.
                    it.visibility = View.VISIBLE
                    it.setImageDrawable((holder.findCachedView(ViewIds.gemImage) as ImageView).context.getDrawable(R.drawable.gemmembership_history_img_gem_grey))
                }
                (holder.findCachedView(ViewIds.gemCurrentImage) as ImageView).let {
                    it.visibility = View.INVISIBLE
                    // Stops any animation left over from a bind in which this holder showed the
                    // current gem.
                    ApngHelper.stopView(it)
                }
            }
            // the current gem plays an animation
            index == gemCount -> {
                (holder.findCachedView(ViewIds.gemImage) as ImageView).visibility = View.INVISIBLE
                (holder.findCachedView(ViewIds.gemCurrentImage) as ImageView).visibility = View.VISIBLE
                // The animation runs in this item's coroutineContext, so the job that context
                // carries controls how long playback lasts.
                launch {
                    (holder.findCachedView(ViewIds.gemCurrentImage) as ImageView).context?.let {
                        ApngHelper.playFromUrl("GemHistoryXXXViewHolder", it, "gem/history_x2_high.png", holder.findCachedView(ViewIds.gemCurrentImage) as ImageView)
                    }
                }
            }
            else -> {
                (holder.findCachedView(ViewIds.gemImage) as ImageView).visibility = View.VISIBLE
                (holder.findCachedView(ViewIds.gemCurrentImage) as ImageView).visibility = View.INVISIBLE
                (holder.findCachedView(ViewIds.gemCurrentImage) as ImageView).let {ApngHelper.stopView(it)}
                (holder.findCachedView(ViewIds.gemImage) as ImageView).setImageDrawable((holder.findCachedView(ViewIds.gemImage) as ImageView).context.getDrawable(R.drawable.gemmembership_history_img_gem_colored))
            }
        }
    }
}
