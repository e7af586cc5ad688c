/*
 * Handles the VIP user list request while the activity lifecycle is valid, first stopping the
 * refresh indicator. On success it replaces the VIP list container with a new VipUserListFragment.
 * On failure it shows the error message mapped from the exception.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.live.R
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.vip.VipUserListFragment
import com.linecorp.linecast.util.FragmentUtils

internal class VipUserListCallback(
    private val activity: BroadCastingMainActivity2
) : (Result<Any?>) -> Unit {

    override fun invoke(value: Result<Any?>) {
        if (!FragmentUtils.isValidLifecycle(activity)) {
            return
        }
        // Refreshing is cleared before the result is checked, so it stops on both success and
        // failure.
        activity.clearRefreshing()
        val task = value

        if (task.isSuccess) {
            val result = (task.getOrNull() as ResultContainer<VIPUserInfoView>?)?.result
            if (result != null) {
                val info = activity.viewModel.currentPlayInfo()
                // Missing play info gives an empty base path.
                val basePath = info?.downloadBasePath ?: ""
                // Passes the chat's VIP users found from time 0 and two false flags.
                // commitAllowingStateLoss lets the transaction commit even after the activity
                // state is saved.
                activity.supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.vip_list_container,
                        VipUserListFragment.newInstance(
                            activity.chatManager.findVipUsersViaTime(0L),
                            result,
                            basePath,
                            false,
                            false
                        )
                    )
                    .commitAllowingStateLoss()
            }
        } else {
            UiUtil.showToastResource(ErrorMapper.messageForError(task.exceptionOrNull()))
        }
    }
}
