/*
 * A country-list entry holding search text that is never selected and sorts by the raw text.
 */
package com.linecorp.linecast.ui.countrypicker

import java.util.Locale

class SearchTextItem(private val text: String) : CountryItem {
    override fun getName(): String = text.lowercase(Locale.getDefault())

    override fun getSortKey(): String = text

    override fun isSelected(): Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        // Equality and hashCode both use the text lowercased in the default locale, so "Ja" and
        // "ja" count as the same item.
        return text.lowercase(Locale.getDefault()) == (other as SearchTextItem).text.lowercase(Locale.getDefault())
    }

    override fun hashCode(): Int {
        return text.lowercase(Locale.getDefault()).hashCode()
    }
}
