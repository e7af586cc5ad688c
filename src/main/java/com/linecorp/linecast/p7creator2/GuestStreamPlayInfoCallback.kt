/*
 * Handles the result of the guest stream play-info request. On success it passes the unwrapped
 * view to the activity's guest-call update. On a HeaderResponse failure it resets the collabo view
 * controller pool.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.util.FragmentUtils

internal class GuestStreamPlayInfoCallback(
    private val activity: BroadCastingMainActivity2
) : (Result<Any?>) -> Unit {

    override fun invoke(value: Result<Any?>) {
        // Drops the result once the activity is no longer in a valid lifecycle state.
        if (!FragmentUtils.isValidLifecycle(activity)) {
            return
        }

        val task = value

        if (task.isSuccess) {
            // Unchecked cast; a null container or a null result skips the update.
            val view = (task.getOrNull() as ResultContainer<GuestStreamPlayInfoView>?)?.result
            if (view != null) {
                activity.updateGuestCall(view)
            }
        } else {
            val e = task.exceptionOrNull()

            // Other failure types are ignored.
            if (e is HeaderResponse) {
                activity.collaboViewControllerPool.resetAll()
            }
        }
    }
}
