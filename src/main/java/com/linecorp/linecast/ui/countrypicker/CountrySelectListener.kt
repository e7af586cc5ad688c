/*
 * Listing adapter listener that is also told which country row was selected.
 */
package com.linecorp.linecast.ui.countrypicker

import com.linecorp.linecast.ui.common.listing.ListingAdapter

interface CountrySelectListener : ListingAdapter.ListingAdapterListener {

    fun onCountryItemSelectEvent(event: CountryPickItem)
}
