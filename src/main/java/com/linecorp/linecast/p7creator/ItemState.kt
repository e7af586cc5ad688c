/*
 * Holds one item panel's state: a numeric state, visibility as LiveData, selected and enabled
 * flags for data binding, a readiness flag and the selected item id.
 */
package com.linecorp.linecast.p7creator

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData

class ItemState (initialState: Int) {

    enum class ItemKind {
        STAMP, STICKER, FILTER, VOICE
    }

    object StateConstants {
        const val STATE_1 = 1
        const val STATE_2 = 2
        const val STATE_3 = 3

        private val STATES = intArrayOf(STATE_1, STATE_2, STATE_3)
    }

    /**
     * Starts from the constructor value, which `PKCreatorViewModel` takes from StateConstants.
     */
    @JvmField var state: Int = initialState
    @JvmField val visibleLiveData = MutableLiveData<Boolean>()
    @JvmField val isSelected = ObservableBoolean(false)
    @JvmField val isEnabled = ObservableBoolean(false)

    /**
     * Starts true, and it can be changed only from within the module.
     */
    @JvmField internal var isReady: Boolean = true
    @JvmField var selectedItemId: String? = null
}
