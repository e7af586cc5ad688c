/*
 * Hands the loaded guest stream play info to the player fragment so it shows the guest call.
 * Success and the error path shown here both end by hiding the loading indicator.
 */
package com.linecorp.linecast.ui.p7player;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.DialogHelper;

final class GuestCallInfoCallback extends ApiCallback3<ResultContainer<GuestStreamPlayInfoView>> {
    final PlayerFragment playerFragment;

    GuestCallInfoCallback(PlayerFragment playerFragment, Fragment caller) {
        super(caller);
        this.playerFragment = playerFragment;
    }

    @Override
    public void onSuccess(ResultContainer<GuestStreamPlayInfoView> hResultContainer) {
        playerFragment.showGuestCall(hResultContainer.getResult());
        playerFragment.hideLoading();
    }

    @Override
    public void onError(Throwable throwable) {
        // The error is mapped to a string resource and shown as a toast, and no guest call view is
        // opened.
        DialogHelper.showToast(ErrorMessages.stringResForError(throwable));
        playerFragment.hideLoading();
    }
}
