/*
 * Posts a CountrySelectedEvent for its country on the picker's event bus when tapped, unless the
 * picker is locked. Nothing is posted if that bus is null.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import com.linecorp.linecast.ui.countrypicker.Country
import com.linecorp.linecast.widget.CustomWrapViewGroup

class CountryClickListener(private val country: Country, private val group: CustomWrapViewGroup, private val list: ArrayList<View>, private val picker: CountryPickerItemView) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The locked flag is read at tap time, so locking the picker after bind still blocks
        // selection.
        if (picker.locked) {
            return
        }

        picker.eventBus?.post(CountryPickerItemView.CountrySelectedEvent(country))
    }
}
