/*
 * Observable search filter: a keyword and a category, each with its own enabled flag, all fields
 * for Java access.
 */
package com.linecorp.linecast.ui.dm.chatlist

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

class SearchFilterState {
    @JvmField val keyword = ObservableField<String>("")
    @JvmField val keywordEnabled = ObservableBoolean(false)
    @JvmField val category = ObservableField<String>("")
    @JvmField val categoryEnabled = ObservableBoolean(false)
}
