/*
 * Runs the block or unblock entry of the viewer manage list. It first checks whether the
 * getLiveConfig value is among the stream admin ids, then shows a user dialog whose message and
 * confirm action depend on the current block state and that flag. Confirming goes to
 * ViewerProfileDialogFragment$4 for unblock or $3 for block. Both carry the block payload read
 * from the fragment arguments.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.UserManageInfoView;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.live.R;

import jp.quatenex.common.android.notice.j.i;

import org.greenrobot.eventbus.EventBus;

final class ViewerProfileDialogFragment$1$1 extends DialogAction {
  final UserManageInfoView manageInfo;
  final ViewerProfileDialogFragment$1 this$1;

  ViewerProfileDialogFragment$1$1(ViewerProfileDialogFragment$1 viewerProfileDialogFragment, String text, UserManageInfoView userManageInfoView) {
    super(text);
    this$1 = viewerProfileDialogFragment;
    this.manageInfo = userManageInfoView;
  }

  @Override
  public final void run() {
    // The signed-in user is one of the stream's admins
    boolean isAdmin = false;
    // A null admin list counts as not admin instead of throwing.
    if (manageInfo.getStreamAdminIdList() != null && manageInfo.getStreamAdminIdList().contains(LineCastApp.getSession().getUserId())) {
      isAdmin = true;
    }

    // Already blocking: the admin or non-admin unblock text gets the display name passed through
    // wrapBidiNeutral, and the whole message is wrapped to the width from i.a(context, 240.0).
    if (manageInfo.isBlocking()) {
      BlockRequest blockPayload = (BlockRequest) this$1.owner.getArguments().getSerializable("arg.block_payload");
      String msg = ViewUtils.wrapTextToWidth(isAdmin ?
          this$1.owner.getString(R.string.liveglobal_usersettings_popupdesc_unblockuser, ViewUtils.wrapBidiNeutral(this$1.owner.getUser().getDisplayName())) :
          this$1.owner.getString(R.string.linelivede_miniprofileunblockpopup_desc_confirmunblock, ViewUtils.wrapBidiNeutral(this$1.owner.getUser().getDisplayName())),
          i.a(this$1.owner.getContext(), 240.0), this$1.owner.getContext());
      String unblockText = this$1.owner.getString(R.string.linelivede_player_profile_unblock_btn);
      DialogHelper.showUserDialog(this$1.owner.getContext(), this$1.owner.getImageType(), this$1.owner.getUser(), msg, new ViewerProfileDialogFragment$4(this$1.owner, unblockText, blockPayload, isAdmin));
      return;
    }

    BlockRequest blockPayload = (BlockRequest) this$1.owner.getArguments().getSerializable("arg.block_payload");
    // For a new block, only the admin message names the user and is width-wrapped; the non-admin
    // message is a fixed string.
    String msg = isAdmin ? ViewUtils.wrapTextToWidth(this$1.owner.getString(R.string.liveglobal_usersettings_popupdesc_blockuser, ViewUtils.wrapBidiNeutral(this$1.owner.getUser().getDisplayName())), i.a(this$1.owner.getContext(), 240.0), this$1.owner.getContext()) :
        this$1.owner.getString(R.string.linelivede_blockconfirmpopup_desc_ifyoublock);
    String blockButtonText = this$1.owner.getString(R.string.player_block);
    DialogHelper.showUserDialog(this$1.owner.getContext(), this$1.owner.getImageType(), this$1.owner.getUser(), msg, new ViewerProfileDialogFragment$3(this$1.owner, blockButtonText, blockPayload, isAdmin));
    // Block is logged on every block prompt, and Block_Admin is logged in addition for admins; the
    // unblock path logs nothing here.
    EventBus.getDefault().post(new UserPopupEvent("UserPopup_Detail", "Block", null));
    if (isAdmin) {
      EventBus.getDefault().post(new UserPopupEvent("UserPopup_Detail", "Block_Admin", null));
    }
  }
}
