/*
 * Casts each observed value to a non-null Boolean and passes it to the activity's applyFlag.
 */
package com.linecorp.linecast.p7creator2

import androidx.lifecycle.Observer

class ShowFlagObserver(private val activity: BroadCastingMainActivity2) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        val flag = message as Boolean
        activity.applyFlag(flag)
    }
}
