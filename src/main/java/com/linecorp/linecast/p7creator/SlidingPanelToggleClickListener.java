/*
 * Toggles the sliding panel between collapsed and expanded when tapped. Any other panel state,
 * such as dragging, is left unchanged.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

final class SlidingPanelToggleClickListener implements android.view.View.OnClickListener {
	final BroadCastingInvitationFragment fragment;

	SlidingPanelToggleClickListener(BroadCastingInvitationFragment invitationFragment) {
		fragment = invitationFragment;
	}

	@Override
	public final void onClick(View view) {
		if (fragment.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
			fragment.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			return;
		}
		// Reached only when the panel was not collapsed, so one tap never changes the state twice.
		if (fragment.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			fragment.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}
}
