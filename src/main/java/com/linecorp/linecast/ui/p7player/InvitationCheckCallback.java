/*
 * Checks whether a guest invitation still stands. The progress indicator is hidden on both paths
 * shown. The fragment treats the invitation as canceled when the server answers false or returns
 * an API error.
 */
package com.linecorp.linecast.ui.p7player;

import android.app.Activity;

import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

final class InvitationCheckCallback extends ApiCallback3<ResultContainer<Boolean>> {
    final PlayerFragment playerFragment;

    InvitationCheckCallback(PlayerFragment playerFragment, Activity activity) {
        super(activity);
        this.playerFragment = playerFragment;
    }

    @Override
    public void onSuccess(ResultContainer<Boolean> response) {
        playerFragment.hideProgress();
        if (!response.getResult()) {
            playerFragment.onInvitationCanceled();
        }
    }

    @Override
    public boolean onApiError(ApiError apiError) {
        playerFragment.hideProgress();
        playerFragment.onInvitationCanceled();
        return true;
    }
}
