/*
 * Dismiss listener of the viewer manage action list; it clears the owner's isRequesting flag so
 * openManageScreen can start a new request once the list closes.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.content.DialogInterface;

final class ViewerProfileDialogFragment$1$3 implements DialogInterface.OnDismissListener {
  final ViewerProfileDialogFragment$1 this$1;

  ViewerProfileDialogFragment$1$3(ViewerProfileDialogFragment$1 this$1) {
    this.this$1 = this$1;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    this.this$1.owner.isLoadingManageData = false;
    this.this$1.owner.isRequesting = false;
  }
}
