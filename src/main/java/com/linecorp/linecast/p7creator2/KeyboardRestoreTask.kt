/*
 * While the activity is alive, this Runnable restores the preview fragment's keyboard, or
 * refreshes the player when there is no preview fragment.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.util.FragmentUtils

internal class KeyboardRestoreTask(private val activity: BroadCastingMainActivity2) : Runnable {

    override fun run() {
        // It may run after the activity is gone, and then does nothing.
        if (!FragmentUtils.isActivityAlive(this.activity)) return

        val fragment = activity.previewFragment
        if (fragment != null) {
            fragment.restoreKeyboard()
        } else {
            activity.runRefreshPlayer()
        }
    }
}
