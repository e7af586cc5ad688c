/*
 * Click handler that sets the shared BroadCastingPKPickFragment.matchingDuration to 5 minutes,
 * which is 300,000 ms, then runs the callback.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import java.util.concurrent.TimeUnit

internal class ShortDurationClickListener(private val callback: () -> Unit) : View.OnClickListener {
    override fun onClick(p0: View?) {
        BroadCastingPKPickFragment.matchingDuration = TimeUnit.MINUTES.toMillis(5)
        callback()
    }
}
