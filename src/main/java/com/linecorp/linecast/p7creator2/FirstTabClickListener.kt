/*
 * Sends any click to the activity's guest-call mini-player handler with index 0.
 */
package com.linecorp.linecast.p7creator2

import android.view.View

class FirstTabClickListener(private val activity: BroadCastingMainActivity2) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onGuestCallMiniPlayerClicked(0)
    }
}
