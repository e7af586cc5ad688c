/*
 * Handles the reply to a manage-info request for StreamerProfileDialogFragment. On success it
 * builds an action list with an optional block entry and a report entry, and shows it. On failure
 * it clears the owner's isRequesting flag and shows an error toast.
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

final class StreamerProfileDialogFragment$2 extends ApiCallback3 {
    final StreamerProfileDialogFragment owner;

    StreamerProfileDialogFragment$2(StreamerProfileDialogFragment streamerProfileDialogFragment, Fragment fragment) {
        super(fragment);
        this.owner = streamerProfileDialogFragment;
    }

    @Override
    public final void onSuccess(Object obj) {
        // The result is cast without checks, and only a null value is handled: the unknown-error
        // toast appears and no list is shown.
        UserManageInfoView userManageInfoView = (UserManageInfoView) ((ResultContainer) obj).getResult();
        if (userManageInfoView == null) {
            this.owner.isRequesting = false;
            DialogHelper.showToast(R.string.common_error_unknown);
            return;
        }

        List arrayList = new ArrayList();
        // The block entry is added only when owner.program is false, so the list holds either
        // block and report or report alone. The block entry also carries userManageInfoView for
        // its own run.
        if (!this.owner.program) {
            arrayList.add(new StreamerProfileDialogFragment$2$1(this, this.owner.getString(R.string.profilepopup_block), userManageInfoView));
        }
        arrayList.add(new StreamerProfileDialogFragment$2$2(this, this.owner.getString(R.string.profilepopup_report)));
        // The list becomes a DialogAction array for showActionList, and
        // StreamerProfileDialogFragment$2$3 is attached as the dismiss listener of the returned
        // dialog.
        DialogHelper.showActionList(getContext(), (DialogAction[]) arrayList.toArray(new DialogAction[0])).setOnDismissListener(new StreamerProfileDialogFragment$2$3(this));
    }

    @Override
    public final void onFailure(Throwable exception) {
        // The flag is cleared before the toast so it does not stay set after a failed request.
        this.owner.isRequesting = false;
        DialogHelper.showToast(ErrorMessages.stringResForError(exception));
    }
}
