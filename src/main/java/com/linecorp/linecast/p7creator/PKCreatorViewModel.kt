/*
 * Holds the creator screen's state: the item panel state, loading and finished signals, running
 * and finished flags, a selection count and the guest call mode store.
 */
package com.linecorp.linecast.p7creator

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PKCreatorViewModel(

): ViewModel() {
    @JvmField var itemStateType = ItemState.StateConstants.STATE_1
    /**
     * Built from the value `itemStateType` has at construction, so later changes to
     * `itemStateType` do not change `itemState.state`.
     */
    @JvmField var itemState = ItemState(itemStateType)
    @JvmField val isLoading = MutableLiveData<Boolean>()
    @JvmField val isFinished = MutableLiveData<Boolean>()
    @JvmField var isRunning: Boolean = false
    /**
     * Cleared for each new activity instance, since the view model outlives recreation.
     */
    @JvmField var finished: Boolean = false
    var selectedCount = 0
    /**
     * Each view model gets its own store, which reads the saved mode when it is created.
     */
    @JvmField var guestCallMode = GuestCallModeStore()
}
