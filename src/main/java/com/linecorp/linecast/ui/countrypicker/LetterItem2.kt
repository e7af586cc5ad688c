/*
 * A country-list entry for a letter heading that is never selected, sorts by the letter as given,
 * and is named, compared and hashed by its lowercased form.
 */
package com.linecorp.linecast.ui.countrypicker

import java.util.Locale

class LetterItem2(
        private val letter: String
) : CountryItem {
    override fun getName(): String = letter.lowercase(Locale.getDefault())
    override fun getSortKey(): String = letter
    override fun isSelected(): Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        // Lowercasing uses the default locale, so "A" and "a" are equal. hashCode lowercases the
        // same way, so equal items hash alike.
        return letter.lowercase(Locale.getDefault()) == (other as LetterItem2).letter.lowercase(Locale.getDefault())
    }

    override fun hashCode(): Int {
        return letter.lowercase(Locale.getDefault()).hashCode()
    }
}
