/*
 * Turns the response to a request for a viewer's management info into an option dialog of
 * moderation actions on the profile dialog. Each action object and the dismiss listener receive
 * this subscriber. On failure, whether a missing result or an unhandled error, it clears the
 * fragment's isLoadingManageData flag and shows a toast.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserManageInfoView;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class ViewerManageInfoSubscriber extends LifecycleObservedApiSubscriber<ResultContainer<UserManageInfoView>> {

    /**
     * Profile dialog whose strings, flags and dialogList this subscriber reads and updates; it can
     * differ from the fragment passed to super.
     */
    final ViewerProfileDialogFragment fragment;

    ViewerManageInfoSubscriber(ViewerProfileDialogFragment dialogFragment, Fragment f) {
        super(f);
        this.fragment = dialogFragment;
    }

    @Override
    public final void onResult(ResultContainer<UserManageInfoView> container) {
        UserManageInfoView result = container.getResult();
        // A container without a result is treated as a failure, so no dialog is shown.
        if (result == null) {
            fragment.isLoadingManageData = false;
            UiUtil.showToastResource(R.string.common_error_unknown);
            return;
        }

        List<LabeledRunnable> options = new ArrayList<>();
        // Options keep insertion order: for a multi-audio guest viewed by a stream admin the
        // dialog shows mute, disconnect, block and report; otherwise only block and report.
        if (fragment.isMultiAudioGuest()) {
            List<String> adminIds = result.getStreamAdminIdList();
            // Stream admins may mute or disconnect a multi-audio guest
            if (adminIds != null && adminIds.contains(LineCastApp.getSession().getUserId())) {
                String muteText = fragment.getString(fragment.isMutedMultiAudio()
                        ? R.string.liveglobal_audiopanelmanageuser_button_unmute
                        : R.string.liveglobal_audiopanelmanageuser_button_mute);
                options.add(new ViewerMuteAction(this, muteText));
                String disconnectText = fragment.getString(R.string.liveglobal_guestinviterequests_button_disconnect);
                options.add(new ViewerDisconnectAction(this, disconnectText));
            }
        }

        // The label reflects the current state, offering unblock when the viewer is already
        // blocked.
        String blockText = fragment.getString(result.isBlocking()
                ? R.string.linelivede_player_profile_unblock_btn
                : R.string.player_block);
        options.add(new ViewerBlockAction(this, blockText, result));

        String reportText = fragment.getString(R.string.profilepopup_report);
        options.add(new ViewerReportAction(this, reportText));
        Dialog dialog = UiUtil.showOptionDialog(getContext(), options.toArray(new LabeledRunnable[0]));
        // A weak reference keeps the fragment's list from holding the dialog alive.
        fragment.dialogList.add(new WeakReference<>(dialog));

        dialog.setOnDismissListener(new ViewerManageDismissListener(this));
    }

    @Override
    public final void handleUnhandledError(Throwable cause) {
        // Clears the loading flag, as on the null-result path, before showing the mapped error
        // message.
        fragment.isLoadingManageData = false;
        UiUtil.showToastResource(ErrorMapper.messageForError(cause));
    }
}
