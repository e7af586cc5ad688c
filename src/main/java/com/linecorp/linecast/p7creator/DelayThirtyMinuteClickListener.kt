/*
 * Click listener that sets the PK duration to 30 minutes (1,800,000 ms) and then runs the action.
 */
package com.linecorp.linecast.p7creator

import android.view.View

internal class DelayThirtyMinuteClickListener(private val action: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        PKConfig.durationMillis = 30 * 60 * 1000L
        action()
    }
}
