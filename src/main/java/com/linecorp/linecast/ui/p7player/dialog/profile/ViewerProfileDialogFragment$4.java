/*
 * Confirm action for unblocking. When a callback exists, it reports onBlockConfirmed with blocked
 * set to false plus the captured payload and admin flag. It posts no event and always dismisses
 * the profile popup afterwards.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.ui.common.DialogAction;

final class ViewerProfileDialogFragment$4 extends DialogAction {
  final boolean val$isAdmin;
  final BlockRequest val$request;
  final ViewerProfileDialogFragment this$0;

  ViewerProfileDialogFragment$4(ViewerProfileDialogFragment this$0, String text, BlockRequest request, boolean isAdmin) {
    super(text);
    this.this$0 = this$0;
    this.val$request = request;
    this.val$isAdmin = isAdmin;
  }

  @Override
  public final void run() {
    if (this.this$0.callback != null) {
      this.this$0.callback.onBlockConfirmed(this.val$request, false, this.val$isAdmin);
    }

    this.this$0.dismiss();
  }
}
