/*
 * Click handler that sets the shared BroadCastingPKPickFragment.matchingDuration to 30 minutes,
 * which is 1,800,000 ms, then runs the callback.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import java.util.concurrent.TimeUnit

internal class LongDurationClickListener(private val callback: () -> Unit) : View.OnClickListener {
    override fun onClick(p0: View?) {
        BroadCastingPKPickFragment.matchingDuration = TimeUnit.MINUTES.toMillis(30)
        callback()
    }
}
