/*
 * Builds confirmation dialogs for PK battle flows on top of UiUtil.askOkCancelWithButtons, pairing
 * each button with a LabeledRunnable. Cancelling a sent request calls PkService.cancelInvitation
 * and reports back through onSuccess or onFailure. Disconnecting hands the server call to
 * PkMatchCancelAction. The battle time warning either continues at once or asks first. Every
 * method returns without showing anything when the activity is null.
 */
package com.linecorp.linecast.p7creator.pk

import androidx.fragment.app.FragmentActivity
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.PKInvitationIdRequest
import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.live.R

object PkDialogs {

    @JvmStatic
    fun showCancelRequestDialog(activity: FragmentActivity?, requestId: Long?, onSuccess: Runnable, onFailure: Runnable?) {
        if (activity == null) {
            return
        }

        // With a null requestId no dialog appears and neither callback runs.
        requestId?.let {
            UiUtil.askOkCancelWithButtons(
                activity,
                activity.getString(R.string.liveglobal_yourbattles_popupdesc_cancelrequestsent),
                object : LabeledRunnable(activity.getString(R.string.common_yes)) {
                    override fun run() {
                        // onSuccess runs only after the server answers; on error onFailure runs
                        // first, then a toast with the mapped message appears.
                        PkService.cancelInvitation(PKInvitationIdRequest(it),
                            object : LifecycleObservedApiSubscriber<ResultContainer<Any?>>(activity) {
                            override fun handleUnhandledError(e: Throwable) {
                                onFailure?.run()
                                UiUtil.showToastResource(ErrorMapper.messageForError(e))
                            }

                            override fun onResult(@Suppress("UNUSED_PARAMETER") result: ResultContainer<Any?>) {
                                onSuccess.run()
                            }
                        })
                    }
                }, object : LabeledRunnable(activity.getString(R.string.common_no)) {
                    override fun run() {
                        // Declining is reported to the caller the same way as a failed cancel
                        // request.
                        onFailure?.run()
                    }
                })
        }
    }

    @JvmStatic
    fun showDisconnectDialog(activity: FragmentActivity?, matchId: String, onSuccess: Runnable) {
        if (activity == null) {
            return
        }

        // The disconnect button closes the match on the server and runs onSuccess only when that
        // call succeeds.
        val onApply = PkMatchCancelAction(matchId, onSuccess, activity,
            activity.getString(R.string.liveglobal_guestinviterequests_button_disconnect))
        val onCancel = PkNegativeAction(activity, activity.getString(R.string.common_cancel))

        UiUtil.askOkCancelWithButtons(
            activity,
            activity.getString(R.string.liveglobal_battle_popupdesc_disconnecttoacceptrequest),
            onApply,
            onCancel)
    }

    /**
     * 배틀 시간이 남은 스트리밍시간보다 1분 긴 경우 대처 다이알로그
     */
    @JvmStatic
    fun showBattleTimeWarning(activity: FragmentActivity?, remainingMillis: Long, battleTimeMillis: Long?, onContinue: Runnable) {
        if (activity == null) {
            return
        }

        // remainingMillis is treated as a point in time: subtracting the clock corrected by
        // timeDiff gives the stream time left. The battle must fit with a full minute to spare.
        // For example, with 600000 ms left, a 540000 ms battle passes (600000 >= 600000), while a
        // 600000 ms battle needs 660000 and shows the dialog. A null battleTimeMillis skips the
        // check.
        val streamRemaining = battleTimeMillis == null ||
            remainingMillis - (System.currentTimeMillis() - GlobalConfigManager.getInstance().timeDiff) >= battleTimeMillis + 60000L
        if (streamRemaining) {
            onContinue.run()
        } else {
            // Only the Continue button runs onContinue. The No button is a PkContinueAction that
            // is not given this callback.
            UiUtil.askOkCancelWithButtons(
                activity,
                activity.getString(R.string.liveglobal_battlesettings_popupdesc_battletimeshorterthanremainingstream),
                object : LabeledRunnable(activity.getString(R.string.liveglobal_createhighlights_button_continue)) {
                    override fun run() {
                        onContinue.run()
                    }
                },
                PkContinueAction(activity, activity.getString(R.string.common_no)))

        }
    }
}
