/*
 * For a non-null seat type, updates the multi-guest fragment's seat type and then sets its
 * streamer from the view model's user info. A null value is ignored.
 */
package com.linecorp.linecast.p7creator2

import androidx.lifecycle.Observer
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioSeatType

class SeatTypeObserver(private val activity: BroadCastingMainActivity2) : Observer<Any?> {

    override fun onChanged(message: Any?) {
        val seatType= message as MultiAudioSeatType?
       if  (seatType!=null) {
           activity.multiGuestFragment.updateSeatType(seatType)
           activity.multiGuestFragment.setStreamer(activity.viewModel.userInfo)
       } else return


    }
}
