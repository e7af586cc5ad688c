/*
 * Cancel action of the report confirmation built in ViewerProfileDialogFragment$1$2; its run is
 * empty, so cancelling reports and logs nothing.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.DialogAction;

final class ViewerProfileDialogFragment$6 extends DialogAction {
  final ViewerProfileDialogFragment this$0;

  ViewerProfileDialogFragment$6(ViewerProfileDialogFragment this$0, String text) {
    super(text);
    this.this$0 = this$0;
  }

  @Override
  public final void run() {
  }
}
