/*
 * Holds the recorder's selected guest call mode in LiveData and stores its enum ordinal in an int
 * preference, so the choice is restored later.
 */
package com.linecorp.linecast.p7creator

import androidx.lifecycle.MutableLiveData
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType
import com.linecorp.linecast.prefs.IntPref

class GuestCallModeStore {
    private val modePreference = IntPref("RECORDER_SELECTED_GUESTCALL_MODE", GuestCallModeType.STANDARD.ordinal)

    @JvmField var guestCallModeLiveData: MutableLiveData<GuestCallModeType> =
        MutableLiveData(GuestCallModeType.values()[modePreference.cachedValue])

    fun setGuestCallMode(type: GuestCallModeType) {
        // Observers are updated first, and then the new ordinal is persisted.
        guestCallModeLiveData.value = type
        modePreference.cachedValue = type.ordinal
    }
}
