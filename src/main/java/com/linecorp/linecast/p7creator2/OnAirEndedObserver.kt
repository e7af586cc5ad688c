/*
 * When on-air-ended info arrives, shows the activity's end-stream view for it. A null value is
 * ignored.
 */
package com.linecorp.linecast.p7creator2

import androidx.lifecycle.Observer
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo

class OnAirEndedObserver(private val activity: BroadCastingMainActivity2) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        val info= message as OnAirEndedInfo?
        info?.run { activity.showEndStreamView(this) } ?: return
        }
    }
