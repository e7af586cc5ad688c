/*
 * Shows the multi-guest fragment only when the observed value is true. False or null hides it with
 * GONE.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import androidx.lifecycle.Observer

class SeatVisibilityObserver(private val activity: BroadCastingMainActivity2) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        val flag = message as Boolean?
        activity.multiGuestFragment.setVisibility(if(flag==true) View.VISIBLE else View.GONE)
    }
}
