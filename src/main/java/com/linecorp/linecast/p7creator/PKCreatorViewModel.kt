package com.linecorp.linecast.p7creator

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PKCreatorViewModel(

): ViewModel() {
    /**
     * The item state starts from STATE_1; reassigning itemStateType later does not update
     * itemState.
     */
    var itemStateType = ItemState.StateConstants.STATE_1
    var itemState = ItemState(itemStateType)
    val isLoading = MutableLiveData<Boolean>()
    val isFinished = MutableLiveData<Boolean>()
    var isRunning: Boolean = false
    var selectedCount = 0
    /**
     * Each view model gets its own store, but every store reads and writes the same saved
     * preference.
     */
    var guestCallMode = GuestCallModeStore()
}
