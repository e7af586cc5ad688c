/*
 * Adds two callbacks for a SearchStreamerItem2 row to the listing adapter listener: one general,
 * one for its chat action.
 */
package com.linecorp.linecast.ui.dm.callback

import com.linecorp.linecast.ui.common.listing.ListingAdapter
import com.linecorp.linecast.ui.dm.chatlist.SearchStreamerItem2

interface ChatListEventListener : ListingAdapter.ListingAdapterListener {

  fun itemEvent(item: SearchStreamerItem2)
  fun itemChatEvent(item: SearchStreamerItem2)
}
