/*
 * Builds the country picker's lists: countries sorted by their sort key, the same list split into
 * sections under a letter header, and the adapter rows for a list of country items.
 */
package com.linecorp.linecast.ui.countrypicker

import com.linecorp.linecast.ui.common.listing.ListItem
import java.util.Locale

object CountryListUtils {

    /**
     * The section letters of the last grouping, in list order.
     */
    private val lastTitles = ArrayList<String>()

    @JvmStatic
    fun sortCountries(countries: List<Country>?): ArrayList<Country>? {
        countries ?: return null
        return ArrayList(countries.sortedBy { it.getSortKey().uppercase(Locale.ENGLISH) })
    }

    /**
     * Sorts the countries and puts a letter item before the first country of each letter.
     */
    @JvmStatic
    fun groupByLetter(countries: List<Country>?): ArrayList<CountryItem>? {
        val sorted = sortCountries(countries) ?: return null
        val items = ArrayList<CountryItem>()
        lastTitles.clear()
        for (country in sorted) {
            val letter = country.getSortKey().take(1).uppercase(Locale.ENGLISH)
            if (lastTitles.lastOrNull() != letter) {
                lastTitles.add(letter)
                items.add(LetterItem2(letter))
            }
            items.add(country)
        }
        return items
    }

    @JvmStatic
    fun buildSections(countries: List<Country>?): ArrayList<CountryItem>? = groupByLetter(countries)

    @JvmStatic
    fun titles(): ArrayList<String> = ArrayList(lastTitles)

    /**
     * Turns the items into adapter rows: a letter header row, a text header row or a country row.
     * The rows of the selected country are also put into countryRows, which is emptied first.
     */
    @JvmStatic
    fun addCountryList(items: List<CountryItem?>, countryRows: ArrayList<CountryPickItem>?): ArrayList<ListItem> {
        countryRows?.clear()
        val rows = ArrayList<ListItem>()
        for (item in items) {
            when (item) {
                is Country -> {
                    val row = CountryPickItem()
                    row.country.set(item)
                    if (item.isSelected()) countryRows?.add(row)
                    rows.add(row)
                }
                is LetterItem2 -> {
                    val row = LetterItem()
                    row.letter.set(item.getSortKey())
                    rows.add(row)
                }
                is SearchTextItem -> {
                    val row = TextItem()
                    row.text.set(item.getSortKey())
                    rows.add(row)
                }
            }
        }
        return rows
    }
}
