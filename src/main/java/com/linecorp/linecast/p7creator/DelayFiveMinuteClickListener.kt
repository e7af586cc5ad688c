/*
 * Click listener that sets the PK duration to 5 minutes (300,000 ms) and then runs the action.
 */
package com.linecorp.linecast.p7creator

import android.view.View

internal class DelayFiveMinuteClickListener(private val action: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        PKConfig.durationMillis = 5 * 60 * 1000L
        action()
    }
}
