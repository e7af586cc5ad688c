/*
 * LiveData observer that posts Joined to the default EventBus for true and Leaved for false; a
 * null value posts nothing.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import androidx.lifecycle.Observer
import org.greenrobot.eventbus.EventBus

internal object JoinStateObserver : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        if (t != null) {
            if (t) {
                EventBus.getDefault().post(MultiGuestFragment.GuestJoinState.Joined)

            } else {
                EventBus.getDefault().post(MultiGuestFragment.GuestJoinState.Leaved)

            }
        }
    }
}
