/*
 * Toggles the sliding panel between collapsed and expanded when tapped. Any other panel state,
 * such as dragging, is left unchanged.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

final class BroadCastingInvitationFragment$8 implements android.view.View.OnClickListener {
	final BroadCastingInvitationFragment this$0;

	BroadCastingInvitationFragment$8(BroadCastingInvitationFragment broadcastinginvitationfragment) {
		this$0 = broadcastinginvitationfragment;
	}

	@Override
	public final void onClick(View view) {
		if (this$0.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
			this$0.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			return;
		}
		// Reached only when the panel was not collapsed, so one tap never changes the state twice.
		if (this$0.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			this$0.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}
}
