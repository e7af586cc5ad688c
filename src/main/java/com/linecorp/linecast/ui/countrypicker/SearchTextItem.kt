package com.linecorp.linecast.ui.countrypicker

import java.util.Locale

class SearchTextItem(private val text: String) : CountryItem {
    override val name: String
        get() = text.lowercase(Locale.getDefault())

    override val sortKey: String
        get() = text

    override val isSelected: Boolean
        get() = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        // Two search items with text differing only in case compare equal.
        return text.lowercase(Locale.getDefault()) == (other as SearchTextItem).text.lowercase(Locale.getDefault())
    }

    /**
     * Matches equals by hashing the lowercased text.
     */
    override fun hashCode(): Int {
        return text.lowercase(Locale.getDefault()).hashCode()
    }
}
