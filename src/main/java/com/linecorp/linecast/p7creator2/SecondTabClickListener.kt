/*
 * Sends any click to the activity's guest-call mini-player handler with index 1.
 */
package com.linecorp.linecast.p7creator2

import android.view.View

class SecondTabClickListener(private val activity: BroadCastingMainActivity2) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onGuestCallMiniPlayerClicked(1)
    }
}
