/*
 * Handles the close button: hides the invitation fragment first, then reports the close event, but
 * only if a listener is attached.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

final class BroadCastingInvitationFragment$11 implements android.view.View.OnClickListener {
	final BroadCastingInvitationFragment this$0;

	BroadCastingInvitationFragment$11(BroadCastingInvitationFragment broadcastinginvitationfragment) {
		this$0 = broadcastinginvitationfragment;
	}

	@Override
	public final void onClick(View view) {
		this$0.hideFragment();
		if (this$0.listener != null) {
			this$0.listener.trackEvent("invite_close_window");
		}
	}
}
