/*
 * Block entry of the manage action sheet. On run it checks, in order, whether the current user is
 * in the stream admin list (admins get an alert instead), whether the profile is loaded, and
 * whether the streamer is already blocked. Only then does it show a confirmation carrying the
 * streamer's name and image. It reads the fragment's package-private streamerHome, so it depends
 * on the profile fetch having succeeded.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UserManageInfoView;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

final class BlockStreamerAction extends DialogAction {
    final StreamerProfileDialogFragment fragment;
    final UserManageInfoView manageInfo;

    BlockStreamerAction(final StreamerProfileDialogFragment fragment, final String s, final UserManageInfoView manageInfo) {
        super(s);
        this.fragment = fragment;
        this.manageInfo = manageInfo;
    }

    @Override
    public final void run() {
        // a stream admin is not allowed to block the streamer
        boolean isStreamAdmin = false;
        // A null admin list counts as not an admin. Example: a list containing the current user's
        // id leads to the alert, the Block and Block_Admin events, and a return.
        if (this.manageInfo.getStreamAdminIdList() != null && this.manageInfo.getStreamAdminIdList().contains(LineCastApp.getSession().getUserId())) {
            isStreamAdmin = true;
        }
        if (isStreamAdmin) {
            DialogHelper.showAlert(this.fragment.getContext(), this.fragment.getString(R.string.liveglobal_usersettings_popupdesc_admincannotblockstreamer));
            EventBus.getDefault().post(new UserPopupEvent("UserPopup_Detail", "Block", null));
            EventBus.getDefault().post(new UserPopupEvent("UserPopup_Detail", "Block_Admin", null));
            return;
        }
        if (fragment.streamerHome == null) {
            return;
        }
        final StreamerView streamer = fragment.streamerHome.getStreamer();
        if (ViewerBlockListManager.getInstance().isBlocked(streamer.getId())) {
            DialogHelper.showMessage(R.string.player_block_already);
            return;
        }
        // The User carries only what the confirmation displays, with the name passed through
        // ViewUtils.wrapBidiNeutral.
        final User user = new User();
        user.setHashedId(streamer.getId());
        user.setDisplayName(ViewUtils.wrapBidiNeutral(streamer.getName()));
        user.setProfileImagePath(streamer.getProfileImageUrl());
        DialogHelper.showUserConfirm(fragment.getContext(), "", user, fragment.getString(R.string.player_blockstreamer_msg), new DialogAction(fragment.getString(R.string.player_block)) {
            @Override
            public void run() {
            }
        });
        // The Block event is handed on when the confirmation is shown, not when it is answered.
        EventBus.getDefault().post(new UserPopupEvent("UserPopup_Detail", "Block", null));
    }
}
