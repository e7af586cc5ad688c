/*
 * Holds the state of a DM search screen. LiveData carries the item list, the selected index and
 * the result count, while the observable loading flag and selected position (starting at -1) can
 * be bound directly.
 */
package com.linecorp.linecast.ui.dm.chatlist

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DmSearchViewModel : ViewModel() {
    val items: MutableLiveData<List<String>> = MutableLiveData()
    val selectedIndex: MutableLiveData<Int> = MutableLiveData()
    val resultCount = MutableLiveData<Int>()
    @JvmField val loading = ObservableBoolean(false)
    @JvmField val selectedPosition = ObservableInt(-1)

}
