/*
 * Dialog action labelled with the end string that asks the parent fragment to disconnect the
 * guest. It casts getParentFragment() to PlayerFragment, so the guest call fragment must be hosted
 * by one.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.live.R;

final class EndRecordingAction extends DialogAction {
    final GuestCallFragment fragment;

    EndRecordingAction(GuestCallFragment guestCallFragment) {
        super(R.string.recording_suspend_end);
        this.fragment = guestCallFragment;
    }

    @Override
    public final void run() {
        ((PlayerFragment) this.fragment.getParentFragment()).disconnectGuest();
    }
}
