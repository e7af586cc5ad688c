/*
 * Builds the country picker's data once, when the ViewModel is created: init calls loadCountries,
 * which then calls loadFrequentCountries. The first step has Country prepare its list without the
 * excluded codes, copies that list into countries and allCountries, groups it by first letter into
 * sections and publishes the section titles. The second step turns frequentCodes into Country
 * objects and groups them the same way into frequentItems, under one header row.
 */
package com.linecorp.linecast.ui.countrypicker

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.P7Stream
import com.linecorp.linecast.prefs.PrefKeys
import com.linecorp.live.R

class CountryPickerViewModel : ViewModel() {

    // Countries listed first, plus the stored country of the user
    private val frequentCodes: List<String> = mutableListOf("SA", "EG", "KW", "AE").apply {
        // With a stored code of "JP" the list becomes SA, EG, KW, AE, JP. A stored "EG" is already
        // present, so the list keeps its four codes.
        val code = PrefKeys.countryCode.cachedValue
        if (code != null && !contains(code)) {
            add(code)
        }
    }

    // ISO codes that are left out of the picker
    private val excludedCodes = listOf("AC", "CP", "DG", "EA", "IC", "TA", "XK", "SP", "ZG")

    val isLoading = ObservableBoolean(false)
    val isEmpty = ObservableBoolean(false)

    val allCountries = ArrayList<Country>()
    val countryRows = ArrayList<CountryPickItem>()

    val frequentItems = ArrayList<CountryItem>()
    val countries = ArrayList<Country>()
    val pinnedCountries = ArrayList<Country>()
    val streams = ArrayList<P7Stream>()

    var sections: ArrayList<CountryItem>? = null

    val sectionTitles = MutableLiveData<ArrayList<String>>()
    val isRefreshing = MutableLiveData<Boolean>(false)

    init {
        loadCountries()
    }

    private fun loadCountries() {
        // Builds the country list from the ISO codes, leaving out the excluded ones
        Country.listWithExcluded(excludedCodes)
        // This read comes after listWithExcluded, which prepares what Country.countries returns. A
        // null list leaves countries, allCountries, sections and sectionTitles untouched, but the
        // frequent countries are still loaded.
        val list = Country.countries

        if (list != null) {
            countries.clear()
            countryRows.clear()
            countries.addAll(list)
            allCountries.clear()
            allCountries.addAll(countries)

            sections = CountryListUtils.groupByLetter(allCountries)
            sectionTitles.value = CountryListUtils.titles()
        }

        loadFrequentCountries()
    }

    private fun loadFrequentCountries() {
        val frequent = ArrayList<Country>()
        for (code in frequentCodes) {
            frequent.add(Country.fromCode(code))
        }

        val items = CountryListUtils.groupByLetter(frequent)
        items?.let { frequentItems.addAll(it) }
        if (frequentItems.isNotEmpty()) {
            val header = LineCastApp.getInstance().getString(R.string.liveglobal_signup_header_frequent)
            // The header goes in at index 0 after grouping, so it sits above every grouped entry.
            // It is added only when grouping produced at least one item.
            frequentItems.add(0, SearchTextItem(header))
        }
    }

}
