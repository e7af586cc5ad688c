/*
 * Closes the guest-call request dialog once the server confirms the request. The dialog is looked
 * up through the player fragment when the reply arrives, not held by this callback.
 */
package com.linecorp.linecast.ui.p7player;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.ui.p7player.guestcall.RequestGuestCallFragment;

final class RequestGuestCallDismissCallback extends ApiCallback3<ResultContainer<Boolean>> {
    final PlayerFragment playerFragment;

    RequestGuestCallDismissCallback(PlayerFragment playerFragment, Fragment caller) {
        super(caller);
        this.playerFragment = playerFragment;
    }

    @Override
    public void onSuccess(ResultContainer<Boolean> hResultContainer) {
        // The lookup can give null when the dialog was closed before the reply came, and then
        // nothing is dismissed.
        RequestGuestCallFragment fragment = RequestGuestCallFragment.getCurrentFragment(playerFragment);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
