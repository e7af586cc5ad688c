package com.linecorp.linecast.ui.dm.chatlist

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

/**
 * Each filter value comes with its own enabled flag, so a value can stay set while the filter is
 * switched off.
 */
class SearchFilterState {
    val keyword = ObservableField<String>("")
    val keywordEnabled = ObservableBoolean(false)
    val category = ObservableField<String>("")
    val categoryEnabled = ObservableBoolean(false)
}
