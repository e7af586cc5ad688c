/*
 * Adds two callbacks for a DmUserItem row to the listing adapter listener: one for the item, one
 * that asks for its deletion.
 */
package com.linecorp.linecast.ui.dm.callback

import com.linecorp.linecast.ui.common.listing.ListingAdapter
import com.linecorp.linecast.ui.dm.chatlist.DmUserItem

interface DeleteListEventListener : ListingAdapter.ListingAdapterListener {

  fun itemEvent(item: DmUserItem)
  fun deleteItemEvent(item: DmUserItem)
}
