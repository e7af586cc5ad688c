/*
 * Casts each observed value to a non-null Boolean and passes it unchanged to setMenuAreaVisible.
 */
package com.linecorp.linecast.p7creator2

import androidx.lifecycle.Observer

class HideFlagObserver(private val activity: BroadCastingMainActivity2) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        val hide = message as Boolean
        activity.setMenuAreaVisible(hide)
    }
}
