/*
 * Shows the PK game result dialog over statusFragment. It first clears the user profile and calls
 * runStopStreaming. It then gathers the inviter flag for this stream, the viewer's UserView and
 * the download base path, and passes them with the game result and PK info to PlayerDialogHelper.
 */
package com.linecorp.linecast.p7creator2

import androidx.fragment.app.Fragment
import com.linecorp.linecast.apiclient.p7model.PKGameResultView
import com.linecorp.linecast.apiclient.p7model.PKInfoView
import com.linecorp.linecast.apiclient.p7model.UserView
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogHelper

internal class PkGameResultDialogAction(
        private val activity: BroadCastingMainActivity2,
        private val gameResult: PKGameResultView,
        private val pkInfo: PKInfoView
) : () -> Unit {
    override fun invoke() {
        activity.dismissUserProfile()
        // Menus close before the result appears so the dialog is not covered by them.
        activity.runStopStreaming()
        val pkGameManager = activity.pkGameManager
        val gameRecord = pkGameManager.isInviterStream(activity.streamIdString)
        // This requires userInfo to be a UserView and streamerPlayInfo to be set; otherwise the
        // cast or the !! throws.
        val player = activity.viewModel.userInfo as UserView
        val statusFragment = activity.statusFragment as Fragment?
        val streamerPlayInfo = activity.viewModel.streamerPlayInfo!!
        PlayerDialogHelper.showPkResultDialog(statusFragment, streamerPlayInfo.downloadBasePath, gameResult, pkInfo.pkProp?.pkRewardType,
                gameRecord, player.name, player.profileImageUrl, pkInfo.pkStream?.streamer?.profileImageUrl)
        // Runs any pending transactions of statusFragment's child fragment manager at once instead
        // of on a later main-loop pass; a null statusFragment skips this.
        activity.statusFragment?.childFragmentManager?.executePendingTransactions()
    }
}
