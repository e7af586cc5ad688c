/*
 * Shows at most one admin-block dialog at a time and keeps it in a process-wide field until it is
 * dismissed. The message depends on whether an end time is given. Both buttons dismiss the stored
 * dialog, and "Help" also opens the help notice first. The dismiss listener clears the field and
 * then runs the caller's callback, which lets a later call show a new dialog.
 */
package com.linecorp.linecast.p7creator2

import android.app.Activity
import android.app.Dialog
import com.linecorp.live.R
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.setting.NoticeLauncher
import com.linecorp.linecast.util.date.DateFormats
import java.util.Date

object BlockedDialogHelper {
    /**
     * This is non-null from the end of showBlockedDialog until the dialog's dismiss listener runs,
     * and the guard at the top of showBlockedDialog relies on that.
     */
    private var blockedDialog: Dialog? = null

    fun getBlockedDialog() = blockedDialog

    fun clearBlockedDialog() {
        blockedDialog = null
    }

    fun showBlockedDialog(activity: Activity, reason: String?, endTime: Long?, onDismissCallback: (() -> Unit)?) {
        // A second request while a dialog is held is dropped, and its onDismissCallback is never
        // invoked.
        if (null != blockedDialog) {
            return
        }

        // The match ignores case, and a null or unrecognised reason yields null.
        val reasonStr =
                when {
                    reason.equals("pr01", ignoreCase = true) ->
                        activity.getString(R.string.common_penalty_reason_pr01)
                    reason.equals("pr02", ignoreCase = true) ->
                        activity.getString(R.string.common_penalty_reason_pr02)
                    reason.equals("pr03", ignoreCase = true) ->
                        activity.getString(R.string.common_penalty_reason_pr03)
                    reason.equals("pr04", ignoreCase = true) ->
                        activity.getString(R.string.common_penalty_reason_pr04)
                    reason.equals("pr05", ignoreCase = true) ->
                        activity.getString(R.string.common_penalty_reason_pr05)
                    reason.equals("pr06", ignoreCase = true) ->
                        activity.getString(R.string.common_penalty_reason_pr06)
                    reason.equals("pr07", ignoreCase = true) ->
                        activity.getString(R.string.common_penalty_reason_pr07)
                    reason.equals("pr99", ignoreCase = true) ->
                        activity.getString(R.string.common_penalty_reason_pr99)
                    else ->
                        null
                }

        val noticeStr = activity.getString(R.string.recording_error_blocked_byadmin_indefinite_android)

        // With an end time, that value is read as epoch milliseconds and formatted as a
        // year-month-day date in the message; without one, the indefinite-block notice is used.
        val dialog = UiUtil.askOkCancelWithButtons(activity, endTime?.let {
            activity.getString(R.string.live_error_blocked_byadmin_msg_android, DateFormats.yearMonthDayFormat().format(Date(it)))
        } ?: noticeStr, object : LabeledRunnable(R.string.player_chat_violated_help) {
            override fun run() {
                NoticeLauncher.showHelp("help")

                getBlockedDialog()?.let {
                    it.dismiss()
                }
            }
        }, object : LabeledRunnable(R.string.common_close) {
            override fun run() {
                getBlockedDialog()?.let {
                    it.dismiss()
                }
            }
        })

        // The listener is detached before the field is cleared, so a dismissal can't run it a
        // second time, and the field is empty before the callback runs, which means the callback
        // may open a new blocked dialog.
        dialog.setOnDismissListener {
            getBlockedDialog()?.setOnDismissListener(null)
            clearBlockedDialog()

            onDismissCallback?.invoke()
        }

        // The field is stored only after the dialog and its listeners are built, and it stays set
        // until dismissal.
        blockedDialog = dialog
    }
}
