/*
 * Models one selectable region built from an ISO region code. The companion turns codes into
 * Country values: it looks up a drawable named flag_ plus the lower-cased code, and takes a
 * display name in the default locale when resources are right-to-left and in English otherwise.
 * The shared countries list is filled by listWithExcluded. Selection lives in an observable field
 * so bound views see changes, while equals and hashCode ignore it and compare only name, sort key,
 * code and flag.
 */
package com.linecorp.linecast.ui.countrypicker

import androidx.annotation.DrawableRes
import androidx.databinding.ObservableField
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.util.ViewLayoutUtils
import java.util.Locale

class Country(private val name: String,
              private val sortKey: String,
              val locale: String,
              @get:DrawableRes val flag: Int) : CountryItem {

    /**
     * Empty until set, so isSelected reads false for a new Country.
     */
    val selected = ObservableField<Boolean>()

    override fun toString(): String {
        return "Country{" + "flag='" + flag + '\''.toString() + ", name='" + name + '\''.toString() + '}'.toString()
    }

    override fun getName(): String {
        return name
    }

    override fun getSortKey(): String {
        return sortKey
    }

    override fun isSelected(): Boolean {
        return this.selected.get() ?: false
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Country) return false

        val country = o as Country?

        if (name != country!!.name) return false
        return sortKey == country.sortKey &&
                locale == country.locale &&
                flag == country.flag
    }

    /**
     * Uses the same four fields as equals and leaves out selection, so equal countries hash alike
     * whatever their selection.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + sortKey.hashCode()
        result = 31 * result + locale.hashCode()
        result = 31 * result + flag
        return result
    }

    companion object CountryUtils {
        /**
         * Null until listWithExcluded runs, and each call replaces the whole list.
         */
        var countries: ArrayList<Country>? = null

        /**
         * Fills countries with every ISO region except the excluded codes.
         */
        fun listWithExcluded(excludedCodes: List<String>) {
            // Matching is exact, so excluded codes must be in the upper-case two-letter form that
            // Locale returns.
            countries = ArrayList(Locale.getISOCountries().filter { !excludedCodes.contains(it) }.map { fromCode(it) })
        }

        fun fromCode(code: String): Country {
            val locale = Locale("", code)
            val application = LineCastApp.getInstance()
            val res = application.resources
            // For "DE" this looks up flag_de, and a missing drawable gives 0.
            val flag = res.getIdentifier("flag_" + locale.country.toLowerCase(Locale.ROOT), "drawable",
                    application.packageName)
            val name = locale.getDisplayCountry(if (ViewLayoutUtils.isResourcesRtl(application.resources)) Locale.getDefault() else Locale.ENGLISH)
            val sortKey = normalizeName(name)
            val country = Country(name, sortKey, locale.country, flag)
            return country
        }

        fun getCountryName(code: String): String {
            val locale = Locale("", code)
            val application = LineCastApp.getInstance()
            // Follows the same name rule as fromCode, without the flag lookup or the sort key.
            return locale.getDisplayCountry(if (ViewLayoutUtils.isResourcesRtl(application.resources)) Locale.getDefault() else Locale.ENGLISH)
        }

        // Sorts a leading "Å" together with "A".
        fun normalizeName(name: String): String {
            return if (name.startsWith("Å")) {
                name.replaceFirst("Å", "A")
            } else name

        }
    }
}
