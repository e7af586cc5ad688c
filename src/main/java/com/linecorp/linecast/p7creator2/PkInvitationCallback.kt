/*
 * Reacts to PK invitation events. An accepted invitation is checked against the manager's current
 * map, and a stale one reports cancellation. A live one first asks the streamer to end a running
 * match or to withdraw their own pending request before the accept screen opens. The tick
 * callbacks drive the countdown view and report timeouts.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.p7creator.pk.PkDialogs
import com.linecorp.linecast.p7creator.pk.PkInvitationManager.PkInvitationListener
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.live.R
import java.util.ArrayList

class PkInvitationCallback internal constructor(private val activity: BroadCastingMainActivity2) : PkInvitationListener {
    override fun onInvitationAccepted(user: User, invItem: PKInvitationInfo) {
        val streamerPlayInfo = activity.viewModel.streamerPlayInfo ?: return
        val downloadBasePath = streamerPlayInfo.downloadBasePath
        val endedAt = streamerPlayInfo.timeInfo.endTime
        val invitationManager = activity.pkInvitationManager
        // An id missing from getInvitations means the invitation was withdrawn. The no-match
        // screen gets a copied list of the remaining invitations.
        if (!invitationManager.getInvitations().containsKey(invItem.id)) {
            UiUtil.showToast(activity.getString(R.string.liveglobal_yourbattles_toast_battlerequestcanceled))
            BroadCastingPKInviteFragment.showNoMatch(
                    invitationManager.getCurrentInvitation(),
                    ArrayList(invitationManager.getInvitations().values),
                    downloadBasePath,
                    endedAt,
                    activity.bottomMenu)
            activity.viewModel.setBeautyOn(false)
            return
        }
        activity.menuFragment.stopCountDown()
        // A running match needs the disconnect dialog, and its pkMatchId must be non-null. Without
        // an outgoing invitation the accept screen opens directly. An outgoing invitation is
        // cleared only on confirm. In both dialog cases the accept screen opens only from the
        // confirm Runnable.
        if (activity.pkGameManager.pkInfoView != null) {
            val gameRecord = activity.pkGameManager.pkInfoView!!
            PkDialogs.showDisconnectDialog(activity, gameRecord.pkMatchId!!, Runnable {
                BroadCastingPKAcceptFragment.showNewMatch(user, downloadBasePath, invItem, endedAt,
                        activity.supportFragmentManager)
            })
        } else if (invitationManager.getCurrentInvitation() == null) {
            BroadCastingPKAcceptFragment.showNewMatch(user, downloadBasePath, invItem, endedAt,
                    activity.supportFragmentManager)
        } else {
            val pkInvitationId = invitationManager.getCurrentInvitation()!!.second.pkInvitationId
            PkDialogs.showCancelRequestDialog(activity, pkInvitationId, Runnable {
                invitationManager.clearGameInvitation()
                BroadCastingPKAcceptFragment.showNewMatch(user, downloadBasePath, invItem, endedAt,
                        activity.supportFragmentManager)
            }, null)
        }
    }

    override fun onRequestTick(t: Long) {
        if (activity.pkGameManager.pkInfoView == null) return
        // This runs on each call with t at or below zero while pkInfoView stays set, so the update
        // and error can repeat.
        if (t <= 0) {
            activity.runUpdateState()
            val error = activity.getString(R.string.liveglobal_battle_desc_unabletoconnect)
            activity.showErrorMessage(error)
            Logger.debug("BroadCastingMainActivity", "After accept, I didn't receive the startPKGame Payload.")
        }
    }

    override fun onInviteTick(t: Long) {
        // less than one second left
        if (t in 0..999) {
            activity.menuFragment.stopCountDown()
            val errMsg = activity.getString(R.string.liveglobal_chat_toast_battlerequesttimedout)
            activity.showErrorMessage(errMsg)
        }
        activity.menuFragment.updatePKCountDownView(t)
    }
}
