/*
 * Builds a confirmation dialog whose message and confirm label depend on the fragment's blocked
 * flag and on the follow button's checked state, with StreamerEndFragmentClosure4Confirm and
 * StreamerEndFragmentClosure4Cancel as its buttons. The dialog appears only when
 * ActionGuard.canProceed allows it; otherwise ActionGuard notifies the user instead.
 */
package com.linecorp.linecast.ui.streamerpage;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.DialogButtonAction;
import com.linecorp.linecast.ui.common.ViewVisibility;
import com.linecorp.linecast.util.ActionGuard;
import com.linecorp.live.R;

final class StreamerEndFragmentClosure4 extends DialogButtonAction {

    final StreamerEndFragment fragment;

    StreamerEndFragmentClosure4(StreamerEndFragment streamerEndFragment, int i) {
        super(i);
        this.fragment = streamerEndFragment;
    }

    @Override
    public final void run() {
        if (ActionGuard.canProceed()) {
            String str;
            // The streamer is read before the branch, so streamerHome must already hold a streamer
            // when this runs, even though only the first two messages use the name.
            String streamerName = this.fragment.streamerHome.getStreamer().getName();
            // Blocked takes priority: a blocked streamer gets the unblock text even if the follow
            // toggle is also checked.
            if (fragment.blocked)
                str = this.fragment.getString(R.string.linelivede_miniprofileunblockpopup_desc_confirmunblock, streamerName);
            else if (this.fragment.followButton.isChecked())
                str = this.fragment.getString(R.string.linelivede_blockfollowedpopup_desc_blockandunfollow, streamerName);
            else
                str = this.fragment.getString(R.string.linelivede_blockconfirmpopup_desc_ifyoublock);

            ViewVisibility.showConfirmDialog(fragment.getContext(),
                    str,
                    new StreamerEndFragmentClosure4Confirm(this, fragment.blocked ? fragment.getString(R.string.userpage_unblock) : fragment.getString(R.string.userpage_block)),
                    new StreamerEndFragmentClosure4Cancel(this, fragment.getString(R.string.common_cancel)));
            // The tracker event fires when the dialog opens, before the user confirms, and only
            // when the fragment is not blocked.
            if (!fragment.blocked) {
                LineCastApp.getEventTracker().logAction("UserPage", "Block_Click");
            }
        }
        else {
            ActionGuard.notifyCannotProceed(this.fragment.getContext());
        }
    }
}
