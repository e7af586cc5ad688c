/*
 * List row holding observable text, initially "Text", shown with the country_pick_text_item layout
 * and sharing the listener variable id used by the other picker rows.
 */
package com.linecorp.linecast.ui.countrypicker

import androidx.databinding.ObservableField
import com.linecorp.linecast.ui.common.listing.ListItem
import com.linecorp.live.R

class TextItem : ListItem {

    val text = ObservableField("Text")

    override fun getViewType(): Int {
        return R.layout.country_pick_text_item
    }

    override fun getItemVariableId(): Int {
        return 6
    }

    override fun getListenerVariableId(): Int {
        return 8
    }
}
