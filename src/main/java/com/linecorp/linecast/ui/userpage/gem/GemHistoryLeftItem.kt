/*
 * Binds the gem_history_item_left layout to GemHistoryItem's holder class, passing index, gem
 * count and the coroutine context to that class unchanged.
 */
package com.linecorp.linecast.ui.userpage.gem

import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlin.coroutines.CoroutineContext

@RecyclerItemViewMarker(layoutId = R.layout.gem_history_item_left, holderClass = GemHistoryItem.ViewHolder::class)
class GemHistoryLeftItem(index: Int, gemCount: Int, parentContext: CoroutineContext) : GemHistoryItem(index, gemCount, parentContext) {
    /**
     * The item's scope is the caller's context itself, so its coroutines share that context's
     * dispatcher and job.
     */
    override val coroutineContext = parentContext
}
