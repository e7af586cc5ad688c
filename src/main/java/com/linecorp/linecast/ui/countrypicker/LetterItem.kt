/*
 * List row holding a single observable letter, initially "A", shown with the
 * country_pick_letter_item layout; it reports the same listener variable id as CountryPickItem.
 */
package com.linecorp.linecast.ui.countrypicker

import androidx.databinding.ObservableField
import com.linecorp.linecast.ui.common.listing.ListItem
import com.linecorp.live.R

class LetterItem : ListItem {

    val letter = ObservableField("A")

    override fun getViewType(): Int {
        return R.layout.country_pick_letter_item
    }

    override fun getItemVariableId(): Int {
        return 30
    }

    override fun getListenerVariableId(): Int {
        return 8
    }
}
