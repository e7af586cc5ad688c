/*
 * List row that holds one Country in an observable field and is shown with the
 * country_pick_base_item layout, reporting fixed item and listener variable ids.
 */
package com.linecorp.linecast.ui.countrypicker

import androidx.databinding.ObservableField
import com.linecorp.linecast.ui.common.listing.ListItem
import com.linecorp.live.R

class CountryPickItem : ListItem {

    val country = ObservableField<Country>()

    override fun getViewType(): Int {
        return R.layout.country_pick_base_item
    }

    override fun getItemVariableId(): Int {
        return 20
    }

    override fun getListenerVariableId(): Int {
        return 8
    }
}
