/*
 * Runs when blocking or unblocking is chosen on a streamer page. A logged-out user is sent to
 * login and nothing else happens. Otherwise it builds the message and confirm label from the
 * follow and blocked state and shows a confirm dialog whose confirm button flips blocked. Showing
 * the dialog also logs a click event.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.content.Context;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.linecast.util.LoginUtils;
import com.linecorp.live.R;

final class StreamerPageEndFragment$4 extends DialogAction {
    final StreamerPageEndFragment fragment;

    StreamerPageEndFragment$4(StreamerPageEndFragment streamerpageendfragment, int i) {
        super(i);
        fragment = streamerpageendfragment;
    }

	@Override
	public final void run() {
		if (!LoginUtils.isLoggedIn()) {
			LoginUtils.requestLogin(fragment.getContext());
			return;
		}
		String streamerName = ViewUtils.wrapBidiNeutral(fragment.streamerPage.getStreamer().getName());
        String s;
		String s1;
        // The blocked check is tested first, so a blocked streamer gets the unblock text even
        // when the follow box is checked.
        if (fragment.blocked) {
			s = fragment.getString(R.string.linelivede_miniprofileunblockpopup_desc_confirmunblock, streamerName);
		} else if (fragment.followButton.isChecked()) {
			s = fragment.getString(R.string.linelivede_blockfollowedpopup_desc_blockandunfollow,  streamerName);

		} else {
			s = fragment.getString(R.string.linelivede_blockconfirmpopup_desc_ifyoublock);
		}
		// Only the two messages that embed streamerName are wrapped to 180 dp; the generic block
		// text is left as it is.
		if (fragment.followButton.isChecked() || fragment.blocked) {
			s = ViewUtils.wrapTextToWidth(s, DialogHelper.dpToPx(180), fragment.getContext());
		}
        Context _pcontext = fragment.getContext();
		if (fragment.blocked) {
        	s1 = fragment.getString(R.string.userpage_unblock);
		} else {
        	s1 = fragment.getString(R.string.userpage_block);
		}

        DialogHelper.showConfirmDialog(
			_pcontext,
			s,
			new StreamerPageEndFragment$4$1(this, s1),
			new StreamerPageEndFragment$4$2(this, fragment.getString(R.string.common_cancel))
		);
		// Logged only when the dialog offers blocking, and at the moment it is shown, before the
		// user confirms or cancels.
		if (!fragment.blocked) {
			LineCastApp.getEventTracker().logAction("UserPage", "Block_Click");
		}
	}
}
