/*
 * Click listener that sets the PK duration to 15 minutes (900,000 ms) and then runs the action.
 */
package com.linecorp.linecast.p7creator

import android.view.View

internal class DelayFifteenMinuteClickListener(private val action: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        PKConfig.durationMillis = 15 * 60 * 1000L
        action()
    }
}
