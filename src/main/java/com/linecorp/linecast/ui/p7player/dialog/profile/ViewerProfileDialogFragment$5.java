/*
 * Yes action of the report confirmation. It hands the user and block payload captured in
 * ViewerProfileDialogFragment$1$2 to onReportConfirmed and posts Report_Popup_Confirm. The
 * constructor takes the user before the payload.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;

import org.greenrobot.eventbus.EventBus;

final class ViewerProfileDialogFragment$5 extends DialogAction {
  final BlockRequest val$blockPayload;
  final User val$targetUser;
  final ViewerProfileDialogFragment this$0;

  ViewerProfileDialogFragment$5(ViewerProfileDialogFragment this$0, String text, User user, BlockRequest request) {
    super(text);
    this.this$0 = this$0;
    this.val$targetUser = user;
    this.val$blockPayload = request;
  }

  @Override
  public final void run() {
    // It never dismisses the profile popup, unlike the block and unblock confirmations; without a
    // callback it does nothing.
    if (this.this$0.callback != null) {
      this.this$0.callback.onReportConfirmed(this.val$targetUser, this.val$blockPayload);
      EventBus.getDefault().post(new UserPopupEvent("UserPopup_Detail", "Report_Popup_Confirm", null));
    }
  }
}
