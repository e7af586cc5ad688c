/*
 * Posts this row's streamer on its event bus with delete set to true when the close view is
 * tapped.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View

class CloseClickListener(private val streamerItem: StreamerItemView) : View.OnClickListener {

    override fun onClick(v: View?) {
        streamerItem.eventBus.post(StreamerItemView.SearchHistoryItemEvent(streamerItem.streamer, true))
    }
}
