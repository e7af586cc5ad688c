/*
 * Turns the streamer-manage response for a viewed user into a list of labeled actions and shows
 * them in an option dialog. Each action receives this subscriber, so it can reach the owning
 * fragment through the fragment field. The owner's isLoadingManageData flag is cleared on every
 * exit path: a null result, an unhandled error, or dismissal of the dialog through
 * RecordingManageDismissListener.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerManageInfoView;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

import java.util.ArrayList;

final class RecordingManageInfoSubscriber extends LifecycleObservedApiSubscriber {
    /**
     * Owning profile fragment, read by the action objects and the dismiss listener; its loading
     * flag is reset here on failure.
     */
    final ViewerProfileOnRecordingDialogFragment fragment;

    RecordingManageInfoSubscriber(ViewerProfileOnRecordingDialogFragment owner, Fragment host) {
        super(host);
        this.fragment = owner;
    }

    @Override
    public final void onResult(Object container) {
        // A null result shows a generic error toast, clears the owner's loading flag and
        // returns.
        StreamerManageInfoView result = (StreamerManageInfoView) ((ResultContainer) container).getResult();
        if (result == null) {
            this.fragment.isLoadingManageData = false;
            UiUtil.showToastResource(R.string.common_error_unknown);
            return;
        }
        User user;
        LabeledRunnable[] tasks;
        ArrayList<LabeledRunnable> items = new ArrayList<>();
        // Guest-only items are added first, ahead of the admin, block and report items.
        if (this.fragment.isMultiAudioGuest()) {
            DebatePollInfoView debatePollInfoView = this.fragment.getDebatePollInfoView();
            // The best-speaker item needs poll data, so without it a guest gets only the mute and
            // disconnect items. Its label is the unset text when the user's hashed ID equals the
            // poll's best-speaker ID, and the set text otherwise.
            if (debatePollInfoView != null) {
                user = this.fragment.getUser();
                boolean isBestSpeaker = user.getHashedId().equals(debatePollInfoView.getBestSpeakerId());
                items.add(new RecordingBestSpeakerAction(this, isBestSpeaker ? R.string.liveglobal_stream_button_unbestspeaker : R.string.liveglobal_stream_button_bestspeaker, user, isBestSpeaker));
            }
            items.add(new RecordingRemoveGuestAction(this, this.fragment.getString(this.fragment.isMutedMultiAudio() ? R.string.liveglobal_audiopanelmanageuser_button_unmute : R.string.liveglobal_audiopanelmanageuser_button_mute)));
            items.add(new RecordingDisconnectAction(this, this.fragment.getString(R.string.liveglobal_guestinviterequests_button_disconnect)));
        }
        // A user already in the admin list gets the remove item. Otherwise the set item is offered
        // only if neither blocking flag is true, so a blocked user gets no admin item at all.
        if (result.getStreamAdminIdList() != null && result.getStreamAdminIdList().contains(this.fragment.getUser().getHashedId())) {
            items.add(new RecordingRemoveAdminAction(this, this.fragment.getString(R.string.liveglobal_userprofilesettings_popupbutton_removeasadmin)));
        } else if (!(result.isBlockedByStreamer() || result.isBlockingStreamer())) {
            items.add(new RecordingSetAdminAction(this, this.fragment.getString(R.string.liveglobal_userprofilesettings_popupbutton_setasadmin), result));
        }
        // Block and report items are always added; the block label switches to unblock when
        // isBlockedByStreamer is true.
        items.add(new RecordingBlockAction(this, this.fragment.getString(result.isBlockedByStreamer() ? R.string.linelivede_player_profile_unblock_btn : R.string.player_block), result));
        items.add(new RecordingReportAction(this, this.fragment.getString(R.string.profilepopup_report)));
        tasks = (LabeledRunnable[]) items.toArray(new LabeledRunnable[0]);
        // The loading flag stays set while the dialog is open and is cleared by the dismiss
        // listener once it closes.
        UiUtil.showOptionDialog(getContext(), tasks).setOnDismissListener(new RecordingManageDismissListener(this));
    }

    @Override
    public final void handleUnhandledError(Throwable throwable) {
        this.fragment.isLoadingManageData = false;
        UiUtil.showToastResource(ErrorMapper.messageForError(throwable));
    }
}
