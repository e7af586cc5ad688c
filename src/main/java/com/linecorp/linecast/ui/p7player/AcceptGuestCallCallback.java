/*
 * Handles the server's reply to accepting a guest call. Success needs no action here. An API error
 * closes the accept-call dialog if that fragment is still alive, and returning true marks the
 * error as handled.
 */
package com.linecorp.linecast.ui.p7player;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.ui.p7player.guestcall.AcceptGuestCallFragment;
import com.linecorp.linecast.util.ComponentUtils;

final class AcceptGuestCallCallback extends ApiCallback3<Object> {
    final PlayerFragment playerFragment;
    final AcceptGuestCallFragment guestCallFragment;

    AcceptGuestCallCallback(PlayerFragment playerFragment, Fragment caller, AcceptGuestCallFragment guestCallFragment) {
        super(caller);
        this.playerFragment = playerFragment;
        this.guestCallFragment = guestCallFragment;
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public boolean onApiError(ApiError apiError) {
        // The dialog may already be gone when the reply arrives, so it is checked first.
        // State-loss dismissal lets it close even after the host has saved its state.
        if (ComponentUtils.isFragmentAlive(guestCallFragment)) {
            guestCallFragment.dismissAllowingStateLoss();
        }
        return true;
    }
}
