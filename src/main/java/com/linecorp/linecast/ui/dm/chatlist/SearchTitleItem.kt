/*
 * Backs a section heading row of the DM search list, drawn with dm_search_title_item_layout; only
 * its observable titleText changes the shown heading.
 */
package com.linecorp.linecast.ui.dm.chatlist

import androidx.databinding.ObservableField
import com.linecorp.linecast.ui.common.listing.ListItem
import com.linecorp.live.R

class SearchTitleItem : ListItem {
    val titleText = ObservableField<String>()
    override fun getViewType(): Int {
        return R.layout.dm_search_title_item_layout
    }

    override fun getItemVariableId(): Int {
        return 16
    }

    override fun getListenerVariableId(): Int {
        return 0
    }

}
