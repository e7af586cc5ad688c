/*
 * Click handler that sets the shared BroadCastingPKPickFragment.matchingDuration to 15 minutes,
 * which is 900,000 ms, then runs the callback.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import java.util.concurrent.TimeUnit

internal class MediumDurationClickListener(private val callback: () -> Unit) : View.OnClickListener {
    override fun onClick(p0: View?) {
        BroadCastingPKPickFragment.matchingDuration = TimeUnit.MINUTES.toMillis(15)
        callback()
    }
}
