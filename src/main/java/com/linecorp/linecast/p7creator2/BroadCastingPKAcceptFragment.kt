/*
 * Shows a fullscreen, dimmed dialog where a broadcaster answers an incoming PK battle request,
 * which is either a new invitation or a rematch offer. The companion's show methods pack the user,
 * image base path, one of the two invitation records and the broadcast finish time into the
 * fragment arguments. onCreate reads these back, and onActivityCreated styles the window and binds
 * one of two layouts depending on which record is present. For a new invitation, a TimeUpdater
 * counts down to the server-corrected expiry and closes the dialog at zero. Button handlers call
 * PkService to accept, reject or rematch, post a PKInvitationEvent on the default EventBus after
 * an accept or reject result, and dismiss the dialog.
 */
package com.linecorp.linecast.p7creator2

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
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.AppResources.ViewIds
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
import com.linecorp.linecast.util.KeyboardUtils
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.linecast.util.TimeFormatUtils
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

/**
 * Implements TimeUpdateListener so that the countdown started in startTimer delivers its ticks to
 * onUpdateTime.
 */
class BroadCastingPKAcceptFragment : DialogFragment(), TimeUpdater.TimeUpdateListener {
    /**
     * When the dialog is opened through showNewMatch or showRematch, exactly one of these two
     * fields is non-null. A non-null pkRematchInvitationInfo selects the rematch layout.
     */
    private var pkInvitationInfo: PKInvitationInfo? = null
    private var pkRematchInvitationInfo: PKGameInvitationInfo? = null
    /**
     * Created once per fragment instance. It is started only for new invitations and is stopped in
     * onDestroyView.
     */
    private val timeUpdater: TimeUpdater = TimeUpdater()
    /**
     * Passed with the battle duration to PkDialogs.showBattleTimeWarning before an accept or
     * rematch. It stays 0 if the arguments lack it, because getLong returns 0 for a missing key.
     */
    private var broadcastFinishTime = 0L
    /**
     * Both lateinit fields are assigned only in onCreate from the arguments and are read by the
     * bind methods without checks. The fragment must therefore be created with arguments, as
     * showInternal does.
     */
    private lateinit var user: User
    private lateinit var downloadBasePath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A dialog recreated from saved state is dismissed rather than shown again.
        if (savedInstanceState != null) {
            close()
        }

        val args = arguments
        if (args != null) {
            user = args.getSerializable(ARG_USER) as User
            downloadBasePath = args.getString(ARG_DOWNLOAD_BASE_PATH) as String
            // These casts are nullable because showInternal stores null for whichever invitation
            // record does not apply.
            pkInvitationInfo = args.getSerializable(ARG_PK_INVITATION_INFO) as PKInvitationInfo?
            pkRematchInvitationInfo = args.getSerializable(ARG_PK_REMATCH_INVITATION_INFO) as PKGameInvitationInfo?
            broadcastFinishTime = args.getLong(ARG_BROADCAST_FINISH_TIME)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Dismisses any open soft keyboard in the hosting activity before the layout is inflated.
        KeyboardUtils.hideKeyboard(activity)
        return inflater.inflate(R.layout.fragment_broad_casting_pk_accept, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        // requestWindowFeature must run before the dialog's content is set. It therefore belongs
        // here, before the fragment attaches the inflated view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Window styling happens here because the dialog and its window exist by now. The width is
        // the screen width minus 48dp. For example, a 1080 px screen where 48dp is 144 px gives a
        // 936 px wide dialog.
        dialog?.window?.apply {
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes?.apply {
                width = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(48f)
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                dimAmount = 0.4f
            }
            // This second setBackgroundDrawable replaces the transparent drawable set above, so
            // the ranking image is the final window background.
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.img_live_player_ranking_bg02))
        }

        SystemUiUtils.applyImmersiveToDialog(dialog)

        // The rematch record takes precedence. The new-invitation layout is bound only when no
        // rematch record is present.
        pkRematchInvitationInfo?.let {
            bindViewForRematch()
        } ?: bindView()
    }

    override fun onDestroyView() {
        // The timer is stopped before the view goes away because onUpdateTime calls requireView.
        // Clearing the listener also drops the updater's reference to this fragment.
        stopTimer()

        super.onDestroyView()
    }

    /**
     * Dismisses only when this dialog is showing a rematch offer. A new-invitation dialog stays
     * open.
     */
    private fun closeRematch() {
        pkRematchInvitationInfo?.let {
            dismissAllowingStateLoss()
        }
    }

    private fun close() {
        dismissAllowingStateLoss()
    }

    /**
     * Dismisses only if the cancelled invitation has the same id as the one shown. A rematch
     * dialog has no pkInvitationInfo, so it never matches.
     */
    private fun closeById(info: PKInvitationInfo) {
        if (pkInvitationInfo?.id == info.id) {
            close()
        }
    }

    /**
     * Builds the analytics label as duration, an underscore, then reward type. For example, a
     * duration of 900000 ms gives 900000 / 60000 = 15, so "15m", and INDIVIDUAL then yields
     * "15m_KeepYourShare".
     */
    private fun getGaLabel(pkInvitationInfo: PKInvitationInfo): String {
        var rewardTypeString: String? = null
        // The !! operators throw NullPointerException when pkProp or pkRewardType is missing. The
        // when covers both PKRewardType values.
        when (pkInvitationInfo.pkProp!!.pkRewardType!!) {
            PKRewardType.WINNER -> rewardTypeString = "WinnerTakesAll"
            PKRewardType.INDIVIDUAL -> rewardTypeString = "KeepYourShare"
        }

        var durationString: String? = null
        val duration = pkInvitationInfo.pkProp!!.duration / 60000L
        if (duration == 5L) {
            durationString = "5m"
        } else if (duration == 15L) {
            durationString = "15m"
        } else if (duration == 30L) {
            durationString = "30m"
        }

        return durationString + "_" + rewardTypeString
    }

    private fun bindView() {
        // Binds nothing when there is no new invitation record.
        val requestPKInfo = pkInvitationInfo ?: return

        requireView().findViewById<ImageView>(ViewIds.closeBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "Close")
                close()
            }
        })

        requireView().findViewById<Button>(ViewIds.refuseBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val gaLabel = getGaLabel(requestPKInfo)
                if (gaLabel != null) {
                    LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "Decline_$gaLabel")
                }
                reject()
            }
        })

        requireView().findViewById<Button>(ViewIds.startBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val gaLabel = getGaLabel(requestPKInfo)
                if (gaLabel != null) {
                    LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "Accept_$gaLabel")
                }
                // accept() is not called directly. It is handed as the Runnable to
                // PkDialogs.showBattleTimeWarning together with the broadcast finish time and the
                // battle duration in ms, so the request is sent only when that dialog runs it.
                PkDialogs.showBattleTimeWarning(activity, broadcastFinishTime, requestPKInfo.pkProp!!.duration, object : Runnable {
                    override fun run() {
                        accept()
                    }
                })
            }
        })

        // Acts only when the click leaves the box checked. It then adds the requester's hashedId
        // to PkInvitationManager.ignoredUserIds, shows a toast and closes the dialog without
        // sending a reject. Unchecking does nothing.
        requireView().findViewById<AppCompatCheckBox>(ViewIds.neverSeenCheckBox).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val checkBox = requireView().findViewById<AppCompatCheckBox>(ViewIds.neverSeenCheckBox)
                if (checkBox.isChecked) {
                    LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "NotReceiveThisUserRequest")
                    PkInvitationManager.ignoredUserIds.add(user.hashedId)
                    UiUtil.showToast(getString(R.string.liveglobal_chat_desc_blockedmatchrequestsfromuser, user.displayName))
                    close()
                }
            }
        })

        val checkboxDesc = requireView().findViewById<TextView>(ViewIds.checkBoxDescription)
        checkboxDesc.text = getString(R.string.liveglobal_battlerequestpopup_desc_dontreceiverequestsfromuser)

        requireView().findViewById<TextView>(ViewIds.userName).text = getString(R.string.liveglobal_battlerequestpopup_title_battlerequestfromuser, user.displayName)

        ImageSize.ProfileS.loadWithDefaults(
                requireView().findViewById(ViewIds.profileImage),
                user.getProfileImageUrl(downloadBasePath),
                true)

        // The timer is started here, but the label below is filled immediately instead of waiting
        // for the first onUpdateTime tick.
        startTimer()

        // 서버 시간 보정
        val currentTime = System.currentTimeMillis() - requestPKInfo.timeDiff
        // timeDiff is subtracted from the device clock to estimate server time. For example, a
        // device time of 1,000,000 ms and a timeDiff of 2,000 give a server time of 998,000. With
        // expiresTime at 1,058,000, the label shows 60,000 ms remaining.
        val duration = requestPKInfo.expiresTime - currentTime
        val remainTime = TimeFormatUtils.formatDuration(duration)
        requireView().findViewById<TextView>(ViewIds.remainTime).text = remainTime

        val rewardStringResId: CharSequence = when (requestPKInfo.pkProp!!.pkRewardType!!) {
            PKRewardType.WINNER -> getString(R.string.liveglobal_battle_desc_winnertakesall)
            PKRewardType.INDIVIDUAL -> getString(R.string.liveglobal_battle_desc_keepyourshare)
        }
        requireView().findViewById<TextView>(ViewIds.rewardType).text = rewardStringResId

        // Shows the duration in whole minutes. For example, 1,800,000 ms is shown as "30".
        requireView().findViewById<TextView>(ViewIds.duration).text = getString(R.string.liveglobal_battlesettings_desc_duration, "${requestPKInfo.pkProp!!.duration / 60000L}")
    }

    /**
     * Reuses the same layout with only close and start active. It hides the refuse button,
     * checkbox, description and remaining time, and starts no timer. A rematch dialog therefore
     * closes only through its buttons, an API result or the companion's close methods.
     */
    private fun bindViewForRematch() {
        val requestRematchPKInfo = pkRematchInvitationInfo ?: return

        requireView().findViewById<ImageView>(ViewIds.closeBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "Close")
                close()
            }
        })

        requireView().findViewById<Button>(ViewIds.startBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pkInvitationInfo?.let {
                    LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "ReceivedRequestPopup_Click", "Accept_" + getGaLabel(it))
                }
                // Goes through the same battle-time warning as a new invitation, but uses the
                // rematch duration and runs rematch().
                PkDialogs.showBattleTimeWarning(activity, broadcastFinishTime, requestRematchPKInfo.pkProp!!.duration, object : Runnable {
                    override fun run() {
                        rematch()
                    }
                })
            }
        })

        ImageSize.ProfileS.loadWithDefaults(
                requireView().findViewById(ViewIds.profileImage),
                user.getProfileImageUrl(downloadBasePath),
                true)

        requireView().findViewById<TextView>(ViewIds.userName).text = getString(R.string.liveglobal_battlerequestpopup_title_battlerequestfromuser, user.displayName)

        val rewardStringResId: CharSequence = when (requestRematchPKInfo.pkProp!!.pkRewardType!!) {
            PKRewardType.WINNER -> getString(R.string.liveglobal_battle_desc_winnertakesall)
            PKRewardType.INDIVIDUAL -> getString(R.string.liveglobal_battle_desc_keepyourshare)
        }

        requireView().findViewById<TextView>(ViewIds.rewardType).text = rewardStringResId
        requireView().findViewById<TextView>(ViewIds.duration).text = getString(R.string.liveglobal_battlesettings_desc_duration, "${requestRematchPKInfo.pkProp!!.duration / 60000L}")
        // Hides the controls that only apply to a new invitation.
        requireView().findViewById<TextView>(ViewIds.description).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.refuseBtn).visibility = View.GONE
        requireView().findViewById<AppCompatCheckBox>(ViewIds.neverSeenCheckBox).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.remainTime).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.checkBoxDescription).visibility = View.GONE
    }

    private fun startTimer() {
        // Without a new invitation record there is no expiry, so no countdown is started.
        val requestPKInfo = pkInvitationInfo ?: return

        // 서버 시간 보정
        val now = System.currentTimeMillis() - requestPKInfo.timeDiff
        // The updater receives the server-corrected current time, the expiry and timeDiff. The
        // listener is assigned before the no-argument start() so that ticks reach this fragment.
        timeUpdater.start(now, requestPKInfo.expiresTime, requestPKInfo.timeDiff)
        timeUpdater.listener = this
        timeUpdater.start()
    }

    private fun stopTimer() {
        timeUpdater.stop()
        timeUpdater.listener = null
    }

    /**
     * Sends the invitation id to PkService. The subscriber is bound to this fragment's lifecycle.
     * When the result carries a PKInfoView, an ACCEPT event with the id and that view is posted,
     * and the dialog is dismissed either way.
     */
    private fun accept() {
        val requestPKInfo = pkInvitationInfo ?: return

        PkService.acceptInvitation(PKInvitationIdRequest(requestPKInfo.id),
                object : LifecycleObservedApiSubscriber<ResultContainer<PKInfoView>>(this@BroadCastingPKAcceptFragment) {
                    override fun onResult(any: ResultContainer<PKInfoView>) {
                        val pkInfoView = (any as ResultContainer<*>).result as PKInfoView?
                        if (pkInfoView != null) {
                            EventBus.getDefault().post(PKInvitationEvent(
                                    PKInvitationEvent.EventType.ACCEPT,
                                    requestPKInfo.id,
                                    pkInfoView
                            ))
                        }
                        close()
                    }

                    // For a forbidden response, the dialog is dismissed first and the base class
                    // handling then decides the return value.
                    override fun onForbidden(headerResponse: HeaderResponse): Boolean {
                        close()
                        return super.onForbidden(headerResponse)
                    }

                    // Any other error shows the message that ErrorMapper picks for the throwable,
                    // then dismisses the dialog.
                    override fun handleUnhandledError(throwable: Throwable) {
                        UiUtil.showToastResource(ErrorMapper.messageForError(throwable))
                        close()
                    }
                })
    }

    /**
     * Sends the match id of the rematch offer. The response body is ignored, no event is posted,
     * and the dialog is dismissed on result or error.
     */
    private fun rematch() {
        val requestPKInfo = pkRematchInvitationInfo ?: return
        PkService.rematch2(PKMatchIdRequest(requestPKInfo.pkMatchId),
                object : LifecycleObservedApiSubscriber<Any>(this@BroadCastingPKAcceptFragment) {
                    override fun onResult(any: Any) {
                        close()
                    }

                    override fun handleUnhandledError(throwable: Throwable) {
                        UiUtil.showToastResource(ErrorMapper.messageForError(throwable))
                        close()
                    }
                })
    }

    private fun reject() {
        val requestPKInfo = pkInvitationInfo ?: return

        // On success, posts a REJECT event carrying only the invitation id, so its result stays
        // null.
        PkService.rejectInvitation(PKInvitationIdRequest(requestPKInfo.id),
                object : LifecycleObservedApiSubscriber<ResultContainer<Any?>>(this@BroadCastingPKAcceptFragment) {
                    override fun onResult(any: ResultContainer<Any?>) {
                        EventBus.getDefault().post(PKInvitationEvent(
                                PKInvitationEvent.EventType.REJECT,
                                requestPKInfo.id
                        ))
                        close()
                    }

                    override fun handleUnhandledError(throwable: Throwable) {
                        UiUtil.showToastResource(ErrorMapper.messageForError(throwable))
                        close()
                    }
                })
    }

    /**
     * Posted to the default EventBus by accept and reject. result is filled only for ACCEPT, with
     * the PKInfoView returned by the server.
     */
    class PKInvitationEvent(val type: EventType, val invitationId: Long, val result: PKInfoView? = null) {

        enum class EventType {
            ACCEPT, REJECT
        }
    }

    override fun onUpdateTime(updater: TimeUpdater, currentTime: Long, remainingTime: Long) {
        // A remaining time of zero or less, including an invitation that expired before the first
        // tick, closes the dialog. Otherwise the label is reformatted on each tick.
        if (remainingTime <= 0) {
            close()
            return
        }

        val remainTime = TimeFormatUtils.formatDuration(remainingTime)
        requireView().findViewById<TextView>(ViewIds.remainTime).text = remainTime
    }

    companion object {

        /**
         * Serves both as the log tag and as the fragment-manager tag. This lets findFragment
         * locate the instance that showInternal added.
         */
        const val TAG = "BroadCastingPKAcceptFragment"
        private const val ARG_USER = "arg.user"
        private const val ARG_DOWNLOAD_BASE_PATH = "arg.downloadBasePath"
        private const val ARG_PK_INVITATION_INFO = "arg.pkInvitationInfo"
        private const val ARG_PK_REMATCH_INVITATION_INFO = "arg.pkRematchInvitationInfo"
        private const val ARG_BROADCAST_FINISH_TIME = "arg.broadcastFinishTime"

        @JvmStatic
        fun showNewMatch(user: User, downloadBasePath: String, pkInvitationInfo: PKInvitationInfo, broadcastFinishTime: Long, activity: FragmentManager) {
            showInternal(user, downloadBasePath, pkInvitationInfo, null, broadcastFinishTime, activity)
        }

        @JvmStatic
        fun showRematch(user: User, downloadBasePath: String, pkRematchInvitationInfo: PKGameInvitationInfo, broadcastFinishTime: Long, activity: FragmentManager) {
            showInternal(user, downloadBasePath, null, pkRematchInvitationInfo, broadcastFinishTime, activity)
        }

        /**
         * Applies three guards in order before adding the dialog: one is already shown, the
         * requester is blocked, or neither invitation record was given. Each guard only logs and
         * returns.
         */
        private fun showInternal(
                user: User,
                downloadBasePath: String,
                pkInvitationInfo: PKInvitationInfo?,
                pkRematchInvitationInfo: PKGameInvitationInfo?,
                broadcastFinishTime: Long, fragmentManager: FragmentManager) {
            // A second request that arrives while a dialog is showing is dropped, so only the
            // first dialog remains.
            if (findFragment(fragmentManager) != null) {
                Logger.info(TAG, "Already BroadCastingPKAcceptFragment")
                return
            }

            // 유저를 무시했을때 나오지 않는다.
            if (ViewerBlockListManager.getInstance().isBlocked(user.hashedId)) {
                // Reached when ViewerBlockListManager reports the requester's hashedId as blocked.
                Logger.info(TAG, "The user is blocked. -> " + user.hashedId)
                return
            }

            if (pkInvitationInfo == null && pkRematchInvitationInfo == null) {
                Logger.info(TAG, "no InvitationInfo..")
                return
            }

            val fm = fragmentManager.beginTransaction()
            val fragment = BroadCastingPKAcceptFragment()
            val args = Bundle()
            args.putSerializable(ARG_USER, user)
            args.putString(ARG_DOWNLOAD_BASE_PATH, downloadBasePath)
            args.putSerializable(ARG_PK_INVITATION_INFO, pkInvitationInfo)
            args.putSerializable(ARG_PK_REMATCH_INVITATION_INFO, pkRematchInvitationInfo)
            args.putLong(ARG_BROADCAST_FINISH_TIME, broadcastFinishTime)
            fragment.arguments = args
            // The dialog is added by tag in a transaction, and commitAllowingStateLoss keeps the
            // commit from throwing when the activity has already saved its state.
            fm.add(fragment, TAG).commitAllowingStateLoss()
        }

        private fun findFragment(fragmentManager: FragmentManager): BroadCastingPKAcceptFragment? {
            // The safe cast returns null when nothing, or a fragment of another type, holds this
            // tag.
            return fragmentManager.findFragmentByTag(TAG) as? BroadCastingPKAcceptFragment
        }

        @JvmStatic
        fun isShow(fragmentManager: FragmentManager): Boolean {
            return findFragment(fragmentManager) != null
        }

        @JvmStatic
        fun close(fragmentManager: FragmentManager) {
            // Does nothing when no dialog is showing.
            findFragment(fragmentManager)?.close()
        }

        @JvmStatic
        fun closeRematch(fragmentManager: FragmentManager) {
            findFragment(fragmentManager)?.closeRematch()
        }

        @JvmStatic
        fun cancelReceivedPK(pkInvitationInfo: PKInvitationInfo, fragmentManager: FragmentManager) {
            // Closes the shown dialog only when its invitation id matches the cancelled one.
            findFragment(fragmentManager)?.closeById(pkInvitationInfo)
        }
    }

}
