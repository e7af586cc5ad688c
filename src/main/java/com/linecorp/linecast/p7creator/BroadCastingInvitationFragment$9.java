/*
 * Hides the fragment on tap, but only while the panel is collapsed; in any other panel state the
 * tap does nothing.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

final class BroadCastingInvitationFragment$9 implements android.view.View.OnClickListener {
	final BroadCastingInvitationFragment this$0;

	BroadCastingInvitationFragment$9(BroadCastingInvitationFragment broadcastinginvitationfragment) {
		this$0 = broadcastinginvitationfragment;
	}

	@Override
	public final void onClick(View view) {
		if (this$0.slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
			return;
		} else {
			this$0.hideFragment();
			return;
		}
	}
}
