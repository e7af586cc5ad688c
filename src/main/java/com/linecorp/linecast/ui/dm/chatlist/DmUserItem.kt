/*
 * Backs one row of the dm_user_item layout as a ListItem. Its observable fields (name,
 * description, images, server time, subtitle, position and the selected, enabled and loading
 * flags) update the bound row when set. The plain vars checked, index, flagged and userId hold row
 * state that bindings are not notified about. A swipe listener can be attached to the row.
 */
package com.linecorp.linecast.ui.dm.chatlist

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import com.linecorp.linecast.apiclient.p7model.ServerTime
import com.linecorp.linecast.ui.common.listing.ListItem
import com.linecorp.linecast.ui.dm.CustomHorizontalRecyclerViewItem
import com.linecorp.live.R

class DmUserItem : ListItem {
    override fun getViewType(): Int = R.layout.dm_user_item

    override fun getItemVariableId(): Int = 36

    override fun getListenerVariableId(): Int = 21

    var listener: CustomHorizontalRecyclerViewItem.SwipeListener? =null
    var checked = false
    val name = ObservableField<String>("Alex")
    val description = ObservableField<String>("")
    val imageUrl = ObservableField<String>("testUrl")
    val serverTime: ObservableField<ServerTime> = ObservableField<ServerTime>()
    val subtitle = ObservableField<String>("")
    val position = ObservableInt(0)
    val thumbnailUrl = ObservableField<String>("testUrl")

    var userId : Int? = null
    val selected = ObservableBoolean(false)
    val enabled = ObservableBoolean(false)
    var index = 0
    var flagged = false
    var loading = ObservableBoolean(false)
}
