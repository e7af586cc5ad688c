/*
 * Backs one streamer row of the DM search list as a ListItem drawn with
 * dm_search_streamer_item_layout. Each display value is observable, so setting it updates the
 * bound row: names, images, badge and status text, follower count, live state and mode, and the
 * selected, following, hidden, enabled, muted, verified and pinned flags. An APNG manager can be
 * supplied for animated images. Hidden and enabled start false, and the other fields start empty.
 */
package com.linecorp.linecast.ui.dm.chatlist

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.ui.common.listing.ListItem
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.live.R

class SearchStreamerItem2 : ListItem {
    val title = ObservableField<String>()
    val subtitle = ObservableField<String>()
    val followerCount = ObservableInt()
    val imageUrl = ObservableField<String>()
    val badgeText = ObservableField<String>()
    val statusText = ObservableField<String>()
    val live = ObservableBoolean()
    val liveMode = ObservableField<LiveMode>()
    val apngManager = ObservableField<RecyclerItemViewApngManager>()
    val selected = ObservableBoolean()
    val following = ObservableBoolean()
    val hidden = ObservableBoolean(false)
    val enabled = ObservableBoolean(false)
    val nickname = ObservableField<String>()
    val thumbnailUrl = ObservableField<String>()
    val muted = ObservableBoolean()
    val verified = ObservableBoolean()
    val pinned = ObservableBoolean()
    // The streamer id of the row, read back when the row is tapped to open the page or a chat.
    val streamerId = ObservableField<String>()
    override fun getViewType(): Int {
        return R.layout.dm_search_streamer_item_layout
    }

    override fun getItemVariableId(): Int = 31

    override fun getListenerVariableId(): Int = 22
}
