/*
 * Uses the same binding and view holder as GemHistoryItem but with the right-side layout, which it
 * declares through its own marker annotation.
 */
package com.linecorp.linecast.ui.userpage.gem

import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlin.coroutines.CoroutineContext

@RecyclerItemViewMarker(
        layoutId = R.layout.gem_history_item_right,
        holderClass = GemHistoryItem.ViewHolder::class
)
class GemHistoryRightItem(index: Int, gemCount: Int, override val coroutineContext: CoroutineContext ) :  GemHistoryItem(index, gemCount, coroutineContext)
