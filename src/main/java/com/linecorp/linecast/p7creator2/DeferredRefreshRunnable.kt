/*
 * Runnable that, when run, shows the pledge-completed state on the given activity.
 */
package com.linecorp.linecast.p7creator2

class DeferredRefreshRunnable internal constructor(private val activity: BroadCastingMainActivity2) : Runnable {
    override fun run() {
        BroadCastingMainActivity2.showPledgeCompleted(activity)
    }
}
