/*
 * The cancel button of the country confirmation dialog: it takes the mark off the country picked
 * for the dialog and marks the current pick again.
 */
package com.linecorp.linecast.ui.countrypicker

import androidx.lifecycle.ViewModelProviders
import com.linecorp.linecast.ui.common.LabeledRunnable

internal class CountryCancelListener(
    private val pickItem: CountryPickItem,
    label: String,
    private val fragment: CountryPickerSelectOwnerCountryFragment,
    private val selectedItem: CountryPickItem
) : LabeledRunnable(label) {

    override fun run() {
        selectedItem.country.get()?.selected?.set(false)
        val activity = fragment.activity ?: return
        ViewModelProviders.of(activity).get(CountryPickerViewModel::class.java).countryRows.forEach {
            it.country.get()?.selected?.set(true)
        }
    }
}
