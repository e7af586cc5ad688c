/*
 * Report entry of the viewer manage list. It captures the block payload and the target user before
 * showing a yes/cancel confirmation, so ViewerProfileDialogFragment$5 gets the values read when
 * the entry was chosen. ViewerProfileDialogFragment$6 is the cancel action.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

final class ViewerProfileDialogFragment$1$2 extends DialogAction {
  final ViewerProfileDialogFragment$1 this$1;

  ViewerProfileDialogFragment$1$2(ViewerProfileDialogFragment$1 this$1, String text) {
    super(text);
    this.this$1 = this$1;
  }

  @Override
  public final void run() {
    final BlockRequest blockPayload = (BlockRequest) this$1.owner.getArguments().getSerializable("arg.block_payload");
    final User targetUser = this$1.owner.getUser();

    String reportConfirm = this$1.owner.getString(R.string.common_yes);
    DialogHelper.showConfirmDialog(this$1.owner.getContext(), this$1.owner.getString(R.string.player_settings_report_viewer),
        new ViewerProfileDialogFragment$5(this$1.owner, reportConfirm, targetUser, blockPayload), new ViewerProfileDialogFragment$6(this$1.owner, this$1.owner.getString(R.string.common_cancel)));
    // The Report event is posted as soon as the confirmation is shown, before the user answers.
    EventBus.getDefault().post(new UserPopupEvent("UserPopup_Detail", "Report", null));
  }
}
