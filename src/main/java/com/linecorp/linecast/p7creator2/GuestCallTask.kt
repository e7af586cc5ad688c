/*
 * Labeled runnable that passes its CollaboViewController to the activity's guest-call toggle when
 * run. The label goes to LabeledRunnable, and name is only stored.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController

class GuestCallTask(
        private val activity: BroadCastingMainActivity2,
        private val collaboViewController: CollaboViewController,
        private val name: String?,
        label: String?
) : LabeledRunnable(label) {
    override fun run() {
        activity.handleGuestCallToggle(collaboViewController)
    }
}
