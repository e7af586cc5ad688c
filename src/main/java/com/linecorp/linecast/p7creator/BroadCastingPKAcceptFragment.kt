package com.linecorp.linecast.p7creator

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.p7model.PKInfoView
import com.linecorp.linecast.apiclient.p7model.PKInvitationIdRequest
import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.enums.PKRewardType
import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.p7chat.model.data.PKGameInvitationInfo
import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.p7creator.pk.PkDialogs
import com.linecorp.linecast.p7creator.pk.PkInvitationManager
import com.linecorp.linecast.p7creator.pk.TimeUpdater
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.linecast.util.TimeFormatUtils
import com.linecorp.live.R
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus

class BroadCastingPKAcceptFragment : DialogFragment(), TimeUpdater.TimeUpdateListener {
    private lateinit var user: User
    private lateinit var downloadBasePath: String
    private var pkInvitationInfo: PKInvitationInfo? = null
    private var pkRematchInvitationInfo: PKGameInvitationInfo? = null
    private var broadcastFinishTime: Long = 0
    private val timeUpdater: TimeUpdater = TimeUpdater()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored popup is not shown again
        if (savedInstanceState != null) {
            close()
        }
        arguments?.let {
            user = it.getSerializable(ARG_USER) as User
            downloadBasePath = it.getString(ARG_DOWNLOAD_BASE_PATH) as String
            pkInvitationInfo = it.getSerializable(ARG_PK_INVITATION_INFO) as PKInvitationInfo?
            pkRematchInvitationInfo = it.getSerializable(ARG_PK_REMATCH_INVITATION_INFO) as PKGameInvitationInfo?
            broadcastFinishTime = it.getLong(ARG_BROADCAST_FINISH_TIME)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_pk_accept, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.run {
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes?.apply {
                // The dialog spans the screen width less 48dp of margin, e.g. 1080px - 144px =
                // 936px at 3x density.
                width = DisplayUtil.screenWidth - DisplayUtil.dpToPx(48f)
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 0.4f
            }
            // This drawable replaces the transparent background set above, since the later call
            // wins.
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.img_live_player_ranking_bg02))
        }
        SystemUiUtils.applyImmersiveToDialog(dialog)

        // A rematch popup is chosen whenever rematch info is present; launches always pass exactly
        // one of the two infos.
        if (pkRematchInvitationInfo == null) {
            bindView()
        } else {
            bindViewForRematch()
        }
    }

    /**
     * The timer is stopped and its listener cleared before the view goes, since onUpdateTime calls
     * requireView.
     */
    override fun onDestroyView() {
        stopTimer()
        super.onDestroyView()
    }

    /**
     * Only closes when the popup was opened as a rematch, so a pending new-match invitation is
     * left on screen.
     */
    private fun closeRematch() {
        pkRematchInvitationInfo?.run {
            dismissAllowingStateLoss()
        }
    }

    private fun close() {
        dismissAllowingStateLoss()
    }

    /**
     * Closes only when the popup shows the same invitation id; a cancel for another invitation, or
     * a rematch popup, is ignored.
     */
    private fun closeById(info: PKInvitationInfo) {
        val current = pkInvitationInfo ?: return
        if (current.id == info.id) {
            close()
        }
    }

    private fun getGaLabel(info: PKInvitationInfo): String? {
        val target = when (info.pkProp!!.pkRewardType) {
            PKRewardType.WINNER -> "WinnerTakesAll"
            PKRewardType.INDIVIDUAL -> "KeepYourShare"
            else -> null
        }
        // Duration is in milliseconds; dividing by 60000 gives whole minutes, e.g. 900000 becomes
        // 15 and maps to "15m". Any other length maps to null.
        var prop = info.pkProp!!.duration / 60000
        val time =
            when (prop) {
                5L -> "5m"
                15L -> "15m"
                30L -> "30m"
                else -> null
            }
        // Neither part is checked for null, so an unmapped duration or reward type yields a label
        // such as "null_WinnerTakesAll" and the caller's null check never skips logging.
        return "${time}_$target"
    }

    private fun bindView() {
        val info = pkInvitationInfo ?: return
        requireView().findViewById<ImageView>(ViewIds.closeBtn).setOnClickListener {
            LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "Close")
            close()
        }
        requireView().findViewById<Button>(ViewIds.refuseBtn).setOnClickListener {
            getGaLabel(info)?.run {
                LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "Decline_$this")
            }
            reject()
        }
        requireView().findViewById<Button>(ViewIds.startBtn).setOnClickListener {
            getGaLabel(info)?.run {
                LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "Accept_$this")
            }
            // The warning gets the broadcast end time and battle length; accept runs only through
            // its callback.
            PkDialogs.showBattleTimeWarning(activity, broadcastFinishTime, info.pkProp!!.duration, Runnable { accept() })
        }

        // Ticking the box both blocks future requests from this user and closes the popup;
        // unticking does nothing.
        requireView().findViewById<AppCompatCheckBox>(ViewIds.neverSeenCheckBox).setOnClickListener {
            val view = requireView().findViewById<AppCompatCheckBox>(ViewIds.neverSeenCheckBox)
            if (view.isChecked) {
                LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "NotReceiveThisUserRequest")
                // Later invitations from this hashed id are skipped by the invitation manager, not
                // by this popup.
                PkInvitationManager.ignoredUserIds.add(user.hashedId)
                UiUtil.showToast(getString(R.string.liveglobal_chat_desc_blockedmatchrequestsfromuser, user.displayName))
                close()
            }
        }

        val checkboxDescription = requireView().findViewById<TextView>(ViewIds.checkBoxDescription)
        checkboxDescription.text = getString(R.string.liveglobal_battlerequestpopup_desc_dontreceiverequestsfromuser)

        val userNameView = requireView().findViewById<TextView>(ViewIds.userName)
        userNameView.text = getString(R.string.liveglobal_battlerequestpopup_title_battlerequestfromuser, user.displayName)
        ImageSize.ProfileS.loadWithDefaults(requireView().findViewById(ViewIds.profileImage), user.getProfileImageUrl(downloadBasePath), true)
        startTimer()

        // The invitation's expiry is in server time, so local time is shifted by getTimeDiff
        // before subtracting; a remain at or below zero is formatted as is here, and the timer
        // closes the popup on its first tick.
        val currentTime = System.currentTimeMillis() - info.timeDiff
        val remain = info.expiresTime - currentTime
        requireView().findViewById<TextView>(ViewIds.remainTime).text = TimeFormatUtils.formatDuration(remain)

        val rewardTypeText = requireView().findViewById<TextView>(ViewIds.rewardType)
        val rewardText = when (info.pkProp!!.pkRewardType!!) {
            PKRewardType.WINNER -> getString(R.string.liveglobal_battle_desc_winnertakesall)
            PKRewardType.INDIVIDUAL -> getString(R.string.liveglobal_battle_desc_keepyourshare)
        }
        rewardTypeText.text = rewardText

        val durationView = requireView().findViewById<TextView>(ViewIds.duration)

        val durationText = getString(R.string.liveglobal_battlesettings_desc_duration, "${info.pkProp!!.duration / 60000L}")
        durationView.text = durationText
    }

    private fun bindViewForRematch() {
        val info = pkRematchInvitationInfo ?: return
        requireView().findViewById<ImageView>(ViewIds.closeBtn).setOnClickListener {
            LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "Close")
            close()
        }
        requireView().findViewById<Button>(ViewIds.startBtn).setOnClickListener {
            // In rematch mode pkInvitationInfo is always null, so this Accept event is not logged.
            pkInvitationInfo?.run {
                val gaLabel = getGaLabel(this)
                LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "Accept_$gaLabel")
            }
            PkDialogs.showBattleTimeWarning(activity, broadcastFinishTime, info.pkProp!!.duration, Runnable { rematch() })
        }

        ImageSize.ProfileS.loadWithDefaults(requireView().findViewById(ViewIds.profileImage), user.getProfileImageUrl(downloadBasePath), true)
        requireView().findViewById<TextView>(ViewIds.userName).text = getString(R.string.liveglobal_battlerequestpopup_title_battlerequestfromuser, user.displayName)

        val rewardText = when (info.pkProp!!.pkRewardType!!) {
            PKRewardType.WINNER -> getString(R.string.liveglobal_battle_desc_winnertakesall)
            PKRewardType.INDIVIDUAL -> getString(R.string.liveglobal_battle_desc_keepyourshare)
        }
        requireView().findViewById<TextView>(ViewIds.rewardType).text = rewardText

        val durationView = requireView().findViewById<TextView>(ViewIds.duration)
        durationView.text = getString(R.string.liveglobal_battlesettings_desc_duration, "${info.pkProp!!.duration / 60000L}")

        // Rematch offers no decline, block option or countdown, so those controls are hidden
        // rather than left unbound.
        requireView().findViewById<TextView>(ViewIds.description).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.refuseBtn).visibility = View.GONE
        requireView().findViewById<AppCompatCheckBox>(ViewIds.neverSeenCheckBox).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.remainTime).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.checkBoxDescription).visibility = View.GONE
    }

    /**
     * Only new-match invitations have an expiry, so a rematch popup runs no timer.
     */
    private fun startTimer() {
        val info = pkInvitationInfo ?: return
        val current = System.currentTimeMillis() - info.timeDiff
        // The time difference is passed on so each tick can keep using server time.
        timeUpdater.setTimes(current, info.expiresTime, info.timeDiff)
        timeUpdater.setListener(this)
        timeUpdater.start()
    }

    private fun stopTimer() {
        timeUpdater.stop()
        timeUpdater.setListener(null)
    }

    private fun accept() {
        val info = pkInvitationInfo ?: return
        // Every outcome closes the popup, whether the request succeeds, is forbidden, or fails.
        PkService.acceptInvitation(PKInvitationIdRequest(info.id), object : LifecycleObservedApiSubscriber<ResultContainer<PKInfoView>>(this) {
            override fun onForbidden(header: HeaderResponse): Boolean {
                close()
                return super.onForbidden(header)
            }

            override fun onResult(result: ResultContainer<PKInfoView>) {
                // The accept event is posted only when the response carries a PK result.
                result.result?.run { EventBus.getDefault().post(PKInvitationEvent(PKInvitationEvent.EventAction.ACCEPT, info.id, this)) }
                close()
            }

            override fun handleUnhandledError(e: Throwable) {
                UiUtil.showToastResource(ErrorMapper.messageForError(e))
                close()
            }
        })
    }

    private fun rematch() {
        val info = pkRematchInvitationInfo ?: return
        PkService.rematch2(PKMatchIdRequest(info.pkMatchId), object : LifecycleObservedApiSubscriber<ResultContainer<PKInfoView>?>(this) {
            override fun onResult(result: ResultContainer<PKInfoView>?) {
                close()
            }

            override fun handleUnhandledError(e: Throwable) {
                UiUtil.showToastResource(ErrorMapper.messageForError(e))
                close()
            }
        })
    }

    private fun reject() {
        val info = pkInvitationInfo ?: return
        PkService.rejectInvitation(PKInvitationIdRequest(info.id), object : LifecycleObservedApiSubscriber<ResultContainer<Any?>?>(this) {
            override fun onResult(result: ResultContainer<Any?>?) {
                // The reject event has no result, so the constructor's null default is used.
                EventBus.getDefault().post(PKInvitationEvent(PKInvitationEvent.EventAction.REJECT, info.id))
                close()
            }

            override fun handleUnhandledError(e: Throwable) {
                UiUtil.showToastResource(ErrorMapper.messageForError(e))
                close()
            }
        })
    }

    /**
     * Reaching zero closes the popup, so an expired invitation cannot be accepted from it.
     */
    override fun onUpdateTime(updater: TimeUpdater, procTime: Long, remainTime: Long) {
        if (remainTime <= 0) {
            close()
            return
        }
        val view = requireView().findViewById<TextView>(ViewIds.remainTime)
        view.text = TimeFormatUtils.formatDuration(remainTime)
    }

    class PKInvitationEvent @JvmOverloads constructor(@JvmField val type: Int, @JvmField val invitationId: Long, @JvmField val result: PKInfoView? = null) {
        object EventAction {
            const val ACCEPT = 1
            const val REJECT = 2
        }
    }

    /**
     * Central launch path; it enforces at most one popup per FragmentManager, skips blocked users
     * and needs at least one invitation info.
     */
    private object FragmentLauncher {
        fun showInvitation(user: User, downloadBasePath: String, info: PKInvitationInfo?, rematchInfo: PKGameInvitationInfo?, broadcastFinishTime: Long, manager: FragmentManager) {
            // A popup already showing wins; a second invitation is dropped, not queued.
            if (findFragment(manager) != null) {
                Logger.log(TAG, "Already BroadCastingPKAcceptFragment")
                return
            }
            if (ViewerBlockListManager.getInstance().isBlocked(user.hashedId)) {
                Logger.log(TAG, "The user is blocked. -> " + user.hashedId)
                return
            }
            if (info == null && rematchInfo == null) {
                Logger.log(TAG, "no InvitationInfo..")
                return
            }
            val transaction = manager.beginTransaction()
            val fragment = BroadCastingPKAcceptFragment()
            val args = Bundle()
            args.putSerializable(ARG_USER, user)
            args.putString(ARG_DOWNLOAD_BASE_PATH, downloadBasePath)
            args.putSerializable(ARG_PK_INVITATION_INFO, info)
            args.putSerializable(ARG_PK_REMATCH_INVITATION_INFO, rematchInfo)
            args.putLong(ARG_BROADCAST_FINISH_TIME, broadcastFinishTime)
            fragment.arguments = args
            // Committing with state loss allowed lets invitations that arrive after state saving
            // still show; a restored copy closes itself in onCreate.
            transaction.add(fragment, TAG).commitAllowingStateLoss()
        }

        fun findFragment(manager: FragmentManager): BroadCastingPKAcceptFragment? {
            val fragment = manager.findFragmentByTag(TAG)
            return if (fragment is BroadCastingPKAcceptFragment) {
                fragment
            } else {
                null
            }
        }
    }

    companion object {
        const val TAG = "BroadCastingPKAcceptFragment"
        private const val ARG_USER = "arg.user"
        private const val ARG_DOWNLOAD_BASE_PATH = "arg.downloadBasePath"
        private const val ARG_PK_INVITATION_INFO = "arg.pkInvitationInfo"
        private const val ARG_PK_REMATCH_INVITATION_INFO = "arg.pkRematchInvitationInfo"
        private const val ARG_BROADCAST_FINISH_TIME = "arg.broadcastFinishTime"

        @JvmStatic
        fun showNewMatch(user: User, downloadBasePath: String, info: PKInvitationInfo, broadcastFinishTime: Long, manager: FragmentManager) {
            FragmentLauncher.showInvitation(user, downloadBasePath, info, null, broadcastFinishTime, manager)
        }

        @JvmStatic
        fun showRematch(user: User, downloadBasePath: String, info: PKGameInvitationInfo, broadcastFinishTime: Long, manager: FragmentManager) {
            FragmentLauncher.showInvitation(user, downloadBasePath, null, info, broadcastFinishTime, manager)
        }

        @JvmStatic
        fun isShow(manager: FragmentManager): Boolean {
            return FragmentLauncher.findFragment(manager) != null
        }

        @JvmStatic
        fun close(manager: FragmentManager) {
            FragmentLauncher.findFragment(manager)?.run { close() }
        }

        @JvmStatic
        fun closeRematch(manager: FragmentManager) {
            FragmentLauncher.findFragment(manager)?.run { closeRematch() }
        }

        @JvmStatic
        fun cancelReceivedPK(info: PKInvitationInfo, manager: FragmentManager) {
            FragmentLauncher.findFragment(manager)?.run { closeById(info) }
        }
    }
}
