/*
 * The confirm button of the country confirmation dialog: it asks for the picked country, hands it
 * to the screen that opened the picker (as a CountryHolder on the event bus) and closes the picker.
 */
package com.linecorp.linecast.ui.countrypicker

import com.linecorp.linecast.ui.common.LabeledRunnable
import org.greenrobot.eventbus.EventBus

internal class CountryConfirmListener(
    private val pickItem: CountryPickItem,
    label: String,
    private val fragment: CountryPickerSelectOwnerCountryFragment,
    private val selectedItem: CountryPickItem
) : LabeledRunnable(label) {

    override fun run() {
        fragment.selectOwnerCountry(selectedItem)
        pickItem.country.get()?.let {
            EventBus.getDefault().post(CountryPickerSelectOwnerCountryFragment.CountryHolder(it))
        }
        fragment.activity?.onBackPressed()
    }
}
