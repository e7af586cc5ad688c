/*
 * Callback for the manage-info request started in ViewerProfileDialogFragment.openManageScreen;
 * its list entries reach the fragment through this owner field. Success shows two entries: block
 * or unblock, chosen by isBlocking, then report. Failure resets isRequesting and shows a toast
 * mapped from the exception.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserManageInfoView;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

final class ViewerProfileDialogFragment$1 extends ApiCallback3 {
  final ViewerProfileDialogFragment owner;

  ViewerProfileDialogFragment$1(ViewerProfileDialogFragment viewerProfileDialogFragment, Fragment fragment) {
    super(fragment);
    this.owner = viewerProfileDialogFragment;
  }

  @Override
  public final void onSuccess(Object obj) {
    UserManageInfoView manageInfo = (UserManageInfoView) ((ResultContainer) obj).getResult();

    // Only a null result is handled, with the unknown-error toast and no list.
    if (manageInfo == null) {
      owner.isRequesting = false;
      DialogHelper.showToast(R.string.common_error_unknown);
      return;
    }

    List arrayList = new ArrayList();

    // Unlike the streamer variant, the block entry is always present. Its label follows
    // isBlocking, matching the dialog that ViewerProfileDialogFragment$1$1 opens.
    String blockItemText = manageInfo.isBlocking() ?
            this.owner.getString(R.string.linelivede_player_profile_unblock_btn) :
            this.owner.getString(R.string.player_block);
    arrayList.add(new ViewerProfileDialogFragment$1$1(this, blockItemText, manageInfo));
    arrayList.add(new ViewerProfileDialogFragment$1$2(this, this.owner.getString(R.string.profilepopup_report)));
    // Attaching ViewerProfileDialogFragment$1$3 ties the isRequesting reset to the list closing.
    DialogHelper.showActionList(getContext(),
        (DialogAction[]) arrayList.toArray(new DialogAction[0])).setOnDismissListener(
            new ViewerProfileDialogFragment$1$3(this));
  }

    @Override
    public final void onFailure(Throwable th) {
        owner.isRequesting = false;
        DialogHelper.showToast(ErrorMessages.stringResForError(th));
    }
}
