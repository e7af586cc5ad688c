/*
 * Confirm action for blocking. With a callback set, it reports onBlockConfirmed with blocked set
 * to true plus the captured payload and admin flag, and posts Block_Popup_Confirm. It then
 * dismisses the profile popup even when no callback is set.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;

import org.greenrobot.eventbus.EventBus;

final class ViewerProfileDialogFragment$3 extends DialogAction {
  final boolean val$isAdmin;
  final BlockRequest val$request;
  final ViewerProfileDialogFragment this$0;

  ViewerProfileDialogFragment$3(ViewerProfileDialogFragment this$0, String text, BlockRequest request, boolean isAdmin) {
    super(text);
    this.this$0 = this$0;
    this.val$request = request;
    this.val$isAdmin = isAdmin;
  }

  @Override
  public final void run() {
    if (this.this$0.callback != null) {
      this.this$0.callback.onBlockConfirmed(this.val$request, true, this.val$isAdmin);

      EventBus.getDefault().post(new UserPopupEvent("UserPopup_Detail", "Block_Popup_Confirm", null));
    }

    this.this$0.dismiss();
  }
}
