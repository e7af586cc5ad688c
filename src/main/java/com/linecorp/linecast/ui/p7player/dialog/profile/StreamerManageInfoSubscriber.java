/*
 * Handles the response to a request for a profiled user's manage info and turns it into a list of
 * actions shown in an option dialog. It reads flags from the owning StreamerProfileDialogFragment
 * (isPK, isProgram) and the response's blocking state to decide which entries appear, and each
 * entry calls back into the owner (askBlock, askUnBlock, askReport) or shows a message. The
 * owner's isLoadingManageData flag stays set while the dialog is open and is cleared on dismissal,
 * on a null result or on an unhandled error.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserManageInfoView;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

final class StreamerManageInfoSubscriber extends LifecycleObservedApiSubscriber<ResultContainer<UserManageInfoView>> {

    /**
     * Owner whose flags choose the actions and whose methods run them; the anonymous runnables
     * below read it when they are clicked.
     */
    final StreamerProfileDialogFragment owner;

    /**
     * The host fragment goes to the superclass while owner supplies strings, flags and follow-up
     * prompts.
     */
    StreamerManageInfoSubscriber(StreamerProfileDialogFragment owner, Fragment host) {
        super(host);
        this.owner = owner;
    }

    @Override
    public final void onResult(ResultContainer<UserManageInfoView> result) {
        UserManageInfoView _result = result.getResult();
        // A null result resets isLoadingManageData and shows an unknown-error toast.
        if (_result == null) {
            owner.isLoadingManageData = false;
            UiUtil.showToastResource(R.string.common_error_unknown);
        } else {
            // Entries appear in the order added. For example, isPK true, isProgram false and not
            // blocking gives three entries (admin, block, report), while isProgram true gives only
            // report.
            ArrayList<LabeledRunnable> actions = new ArrayList<>();
            // The admin entry is offered only in PK mode for a user who is not blocked, and
            // clicking it just shows a toast.
            if (owner.isPK && !_result.isBlocking()) {
                actions.add(new LabeledRunnable(owner.getString(R.string.liveglobal_userprofilesettings_popupbutton_setasadmin)) {
                    @Override
                    public void run() {
                        UiUtil.showToast(owner.getString(R.string.liveglobal_battle_toast_cantsetuserasadmin));
                    }
                });
            }
            if (!owner.isProgram) {
                // The same entry toggles: the unblock label when the user is already blocked, the
                // block label otherwise.
                String blockBtnLabel = owner.getString(_result.isBlocking() ? R.string.linelivede_player_profile_unblock_btn : R.string.profilepopup_block);
                actions.add(new LabeledRunnable(blockBtnLabel) {
                    @Override
                    public void run() {
                        // Computed at click time from the current session's user id; a null admin
                        // list counts as not an admin.
                        boolean isStreamAdmin = _result.getStreamAdminIdList() != null &&
                                _result.getStreamAdminIdList().contains(LineCastApp.getSession().getUserId());
                        if (_result.isBlocking()) {
                            owner.askUnBlock(isStreamAdmin);
                        } else if (isStreamAdmin) {
                            UiUtil.showInformWithCallbacks(owner.getContext(), owner.getString(R.string.liveglobal_usersettings_popupdesc_admincannotblockstreamer), (Runnable) null, (Runnable) null);
                            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Block", null));
                            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Block_Admin", null));
                        } else {
                            owner.askBlock();
                        }
                    }
                });
            }
            actions.add(new LabeledRunnable(owner.getString(R.string.profilepopup_report)) {
                @Override
                public void run() {
                    owner.askReport();
                }
            });

            // The zero-length array lets toArray allocate a correctly sized LabeledRunnable array.
            Dialog dialog = UiUtil.showOptionDialog(getContext(), actions.toArray(new LabeledRunnable[0]));
            // Clearing the flag only on dismiss keeps isLoadingManageData true for as long as the
            // options are on screen.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    owner.isLoadingManageData = false;
                }
            });
        }
    }

    @Override
    public final void handleUnhandledError(Throwable e) {
        // Error path mirrors the null-result path: reset the flag, then toast the message
        // ErrorMapper picks for the throwable.
        owner.isLoadingManageData = false;
        UiUtil.showToastResource(ErrorMapper.messageForError(e));
    }
}
