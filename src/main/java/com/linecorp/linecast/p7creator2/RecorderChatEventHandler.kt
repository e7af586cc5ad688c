/*
 * Routes the chat connection's callbacks on the broadcasting screen to the managers and fragments
 * of the activity it was built with, and keeps no state of its own. Viewer taps open the profile.
 * Active-viewer callbacks go to a chat manager that may be missing. Poll, PK, multi-guest and
 * guest-call payloads go to their window, game manager, invitation manager and fragments. Payload
 * callbacks branch on the runtime class of payload.data, so a null payload or an unmatched type
 * ends in a log line tagged TAG.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.BlockRequest
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7chat.ChatConnectionManager
import com.linecorp.linecast.p7chat.ChatEventHandler
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.PayloadType
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.p7chat.model.data.AcceptPKInvitationData
import com.linecorp.linecast.p7chat.model.data.ApplyPKGameItemData
import com.linecorp.linecast.p7chat.model.data.CancelPKInvitationData
import com.linecorp.linecast.p7chat.model.data.ChangeBestSpeakerData
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioSlotModeData
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioTalkTypeData
import com.linecorp.linecast.p7chat.model.data.CloseDebatePollData
import com.linecorp.linecast.p7chat.model.data.CreateDebatePollData
import com.linecorp.linecast.p7chat.model.data.EndPKGameData
import com.linecorp.linecast.p7chat.model.data.EndPKMatchData
import com.linecorp.linecast.p7chat.model.data.GiftDataBase
import com.linecorp.linecast.p7chat.model.data.JoinMultiAudioData
import com.linecorp.linecast.p7chat.model.data.PledgeMessageData
import com.linecorp.linecast.p7chat.model.data.PollData
import com.linecorp.linecast.p7chat.model.data.ReStartPKGameData
import com.linecorp.linecast.p7chat.model.data.RejectPKInvitationData
import com.linecorp.linecast.p7chat.model.data.SendPKGameInvitationData
import com.linecorp.linecast.p7chat.model.data.SendPKInvitationData
import com.linecorp.linecast.p7chat.model.data.StartPKGameData
import com.linecorp.linecast.p7chat.model.data.StreamerRankingEventResultMessageData
import com.linecorp.linecast.p7chat.model.data.SubmitDebatePollData
import com.linecorp.linecast.p7chat.model.data.UpdatePKGamePointData
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.p7chat.model.data.VIPUserActivityData
import com.linecorp.linecast.p7chat.model.data.VIPUserListData
import com.linecorp.linecast.p7creator.pk.PkInvitationManager
import com.linecorp.linecast.prototype.TypedPayload
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogHelper

/**
 * The new recorder's handler of its chat (LiveChatFragment.setChatEventManager): viewers' chat activity feeds the
 * active viewer list and the VIP list, a tap on a viewer's message opens the viewer's profile, guest call events
 * reload the guest call info, seat events update the multi-guest room's seats, PK events the invitations and the
 * battle. What the recorder shows no view for is only logged.
 */
internal class RecorderChatEventHandler(private val activity: BroadCastingMainActivity2) : ChatEventHandler {

    override fun onVIPUserActivity(data: VIPUserActivityData?) {
        // A null event is dropped. The sender and activity type go to the chat manager with a
        // fixed 0L as the third argument.
        data ?: return
        activity.chatManager.updateUser(data.sender, data.activityType, 0L)
    }

    override fun onVIPUserList(data: VIPUserListData?) {
        data ?: return
        // The whole list goes to init, while onVIPUserActivity feeds one user at a time.
        activity.chatManager.init(data.userList)
    }

    override fun onClickChatMessage(msg: User?, blockRequest: BlockRequest?, type: PayloadType?, extra: Int) {
        // A tap without a user does nothing. blockRequest is passed on as it is, possibly null,
        // and type and extra are not read.
        activity.showViewerProfile(msg ?: return, blockRequest)
    }

    override fun onClickFlyingMessage(msg: User?, blockRequest: BlockRequest?, type: PayloadType?, extra: Int) {
        // Same as onClickChatMessage: a flying message without a user is ignored.
        activity.showViewerProfile(msg ?: return, blockRequest)
    }

    override fun onClickCasterMessage(msg: User?) {
        Logger.log(TAG, "onClickCasterMessage")
    }

    override fun onClickGiftAnimation(msg: User?, blockRequest: BlockRequest?, type: PayloadType?, extra: Int) {
        // Same as onClickChatMessage, for a tapped gift animation.
        activity.showViewerProfile(msg ?: return, blockRequest)
    }

    override fun onClickStreamerRankingEventResultMessage(payload: Payload<StreamerRankingEventResultMessageData>?) {
        Logger.log(TAG, "onClickStreamerRankingEventResultMessage")
    }

    override fun onClickChangeBestSpeaker(payload: Payload<ChangeBestSpeakerData>?) {
        Logger.log(TAG, "onClickChangeBestSpeaker")
    }

    override fun onClickPledgeMessage(payload: Payload<PledgeMessageData>?) {
        Logger.log(TAG, "onClickPledgeMessage")
    }

    /** A closed poll's chat line shows that poll's result. */
    override fun onClickClosePollMessage(payload: Payload<PollData>?) {
        // getPollWindow is evaluated first, but a null payload or null data returns before
        // onPollDataReceived, so the window never receives null.
        activity.getPollWindow().onPollDataReceived(payload?.data ?: return)
    }

    override fun onClickCloseDebatePoll(messagePayload: Payload<CloseDebatePollData>?) {
        Logger.log(TAG, "onClickCloseDebatePoll")
    }

    override fun onClickNewButtonEvent() {
        Logger.log(TAG, "onClickNewButtonEvent")
    }

    /** The room's poll opened, closed or deleted: the streamer's poll manager follows it. */
    override fun onPollEvent(payload: Payload<*>?, action: Runnable?) {
        // Payload and action are passed on unchecked, nulls included.
        activity.getPollWindow().onChatPollPayload(payload, action)
    }

    /** The streamer's own chat activity does not count as a viewer's. */
    override fun addActiveEvent(msg: User?) {
        // The streamer is recognised by hashed id. A null user is ignored as well.
        if (msg != null && !LineCastApp.isCurrentUser(msg.hashedId)) {
            // The chat manager comes from the static getChatManagerField and may be null, in which
            // case the viewer is dropped. clearActiveLogs and startActiveLogs do the same.
            BroadCastingMainActivity2.getChatManagerField(activity)?.addViewer(msg)
        }
    }

    override fun clearActiveLogs() {
        BroadCastingMainActivity2.getChatManagerField(activity)?.clear()
    }

    override fun startActiveLogs() {
        BroadCastingMainActivity2.getChatManagerField(activity)?.startUpdater()
    }

    override fun onKickoutEvent(payload: Payload<*>?) {
        Logger.log(TAG, "onKickoutEvent")
    }

    /**
     * The room's PK events, as the legacy recorder takes them: a received invitation joins the PK page's list (or
     * marks the menu's PK button new), an accepted or rejected one ends the sent request and its countdown, the
     * game's start, points, result and end drive the battle's views through the game manager; the other streamer's
     * rematch offer opens its accept page, which the match's end closes.
     */
    override fun onPKEvent(payload: Payload<*>?) {
        // Both managers are read once for each event from the activity.
        val game = activity.pkGameManager
        val invitations = activity.pkInvitationManager
        // A null payload gives null data, which falls to the else branch and logs the type as
        // null.
        when (val data = payload?.data) {
            is SendPKInvitationData -> {
                val sender = data.user
                // An invitation is dropped without being stored while a game is playing, or when
                // its sender is on the PK ignore list or the viewer block list.
                if (game.isPlaying() || PkInvitationManager.isIgnoredUser(sender.hashedId)
                    || ViewerBlockListManager.getInstance().isBlocked(sender.hashedId)) return
                // Stored under its invitation id, the same key CancelPKInvitationData removes.
                invitations.putInvitation(data.pkInvitationInfo.id, Pair(sender, data.pkInvitationInfo))
                // When the PK invite page is open in the bottom menu, the invitation is added to
                // it at once.
                if (BroadCastingPKInviteFragment.isShow(activity.bottomMenu)) {
                    BroadCastingPKInviteFragment.addReceivedPK(sender, data.pkInvitationInfo, activity.bottomMenu)
                } else {
                    activity.viewModel.setBeautyOn(true)
                }
            }
            is RejectPKInvitationData -> {
                // A rejection drops the pending request and empties the bottom menu's back stack.
                invitations.clearGameInvitation()
                activity.bottomMenu.clearBackStack()
            }
            is AcceptPKInvitationData -> {
                // An acceptance that arrives during a game is ignored.
                if (game.isPlaying()) return
                game.setAcceptedPkInfo(data.pkInfo)
                invitations.clearGameInvitation()
                // The request timer runs to the accepted PK's readyExpiresTime. StartPKGameData
                // stops it.
                invitations.startRequestTimer(data.pkInfo.readyExpiresTime)
                activity.bottomMenu.clearBackStack()
            }
            is CancelPKInvitationData -> {
                // The invitation leaves the store and the invite page. The page call is made
                // whether or not the page is open.
                invitations.removeInvitation(data.pkInvitationInfo.id)
                BroadCastingPKInviteFragment.cancelReceivedPK(data.pkInvitationInfo, activity.bottomMenu)
            }
            is StartPKGameData -> {
                // The matched PK info is handed over with true as its second argument. The pending
                // invitation and its timer are cleared afterwards.
                game.setMatchedPkInfo(data.pkInfo, true)
                invitations.clearGameInvitation()
                invitations.stopRequestTimer()
                activity.viewModel.setBeautyOn(false)
            }
            is ReStartPKGameData -> data.pkGameInfo?.let { game.setRematch(it) }
            is UpdatePKGamePointData -> game.updateScoreBoard(data.pkPoint)
            is EndPKGameData -> game.setGameResult(data.pkGameResult)
            is SendPKGameInvitationData -> {
                // Without the streamer's play info there is no download path or end time for the
                // rematch page, so the offer is ignored. The result dialog is dismissed before the
                // page opens.
                val playInfo = activity.viewModel.streamerPlayInfo ?: return
                PlayerDialogHelper.dismissPkResultDialog(activity.statusFragment)
                BroadCastingPKAcceptFragment.showRematch(data.user, playInfo.downloadBasePath, data.pkGameInvitationInfo,
                    playInfo.timeInfo.endTime, activity.supportFragmentManager)
            }
            is EndPKMatchData -> {
                // The end of a match resets the game manager, empties the menu's back stack and
                // closes the rematch page.
                game.resetPkInfo()
                activity.bottomMenu.clearBackStack()
                BroadCastingPKAcceptFragment.closeRematch(activity.supportFragmentManager)
            }
            is ApplyPKGameItemData -> game.setAppliedPkGameItem(data)
            else -> Logger.log(TAG, "onPKEvent ${payload?.type}")
        }
    }

    /**
     * Any tap on PK info, whatever its payload, reruns the activity's state refresh.
     */
    override fun onClickPKInfo(payload: Payload<*>?) {
        activity.runRefreshState()
    }

    /** A guest who took a seat, or a seat muted or unmuted, shows in the host's seats; so do the debate's steps. */
    override fun onMultiGuestEvent(payload: Payload<*>?) {
        // Each data type maps to one multi-guest fragment call. Debate poll create and close share
        // updateDebatePollInfo and differ only in the boolean. The best speaker update receives a
        // null path when the play info is missing.
        when (val data = payload?.data) {
            is JoinMultiAudioData -> activity.multiGuestFragment.setJoinedSlot(data)
            is ChangeMultiAudioSlotModeData -> activity.multiGuestFragment.updateSlotMode(data.slotInfo)
            is ChangeMultiAudioTalkTypeData -> activity.multiGuestFragment.changeMultiAudioTalkType(data.talkInfo)
            is CreateDebatePollData -> activity.multiGuestFragment.updateDebatePollInfo(data.debatePollInfo, false)
            is CloseDebatePollData -> activity.multiGuestFragment.updateDebatePollInfo(data.debatePollInfo, true)
            is SubmitDebatePollData -> activity.multiGuestFragment.updateDebatePanelInfo(data)
            is ChangeBestSpeakerData -> activity.multiGuestFragment.updateBestSpeaker(data, activity.viewModel.streamerPlayInfo?.downloadBasePath)
            else -> Logger.log(TAG, "onMultiGuestEvent ${payload?.type}")
        }
    }

    override fun onGuestCallEvent(payload: Payload<*>?) {
        // Every guest call payload triggers updateGuestCall, whatever its type, with a text built
        // from that type.
        activity.updateGuestCall("onGuestCallEvent ${payload?.type}")
    }

    override fun onCustomChatPayload(chatConnectionManager: ChatConnectionManager?, typedPayload: TypedPayload<*>?) {
        // Only logged; the connection manager and the payload are not read.
        Logger.log(TAG, "onCustomChatPayload")
    }

    override fun onGiftReceived(data: GiftDataBase?) {
        // Gifts leave only a log line here.
        Logger.log(TAG, "onGiftReceived")
    }

    override fun onStreamerRankingEventResultEvent(messageData: Payload<StreamerRankingEventResultMessageData>?) {
        Logger.log(TAG, "onStreamerRankingEventResultEvent")
    }

    override fun onDecorationEvent(payload: Payload<*>?) {
        Logger.log(TAG, "onDecorationEvent ${payload?.type}")
    }

    override fun onAdminAppointmentEvent(payload: Payload<*>?, needToEnableGift: Boolean) {
        // Only logged; needToEnableGift is not read.
        Logger.log(TAG, "onAdminAppointmentEvent")
    }

    override fun onAdminBlockEvent(payload: Payload<*>?, isAdmin: Boolean) {
        // Only logged; isAdmin is not read.
        Logger.log(TAG, "onAdminBlockEvent")
    }

    companion object {
        /**
         * The one tag for every log line of this handler.
         */
        private const val TAG = "RecorderChatEventHandler"
    }
}
