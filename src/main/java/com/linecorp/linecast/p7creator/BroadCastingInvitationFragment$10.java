/*
 * Once the drag view has a real height, applies the collapsed-state pager margin and drag icon a
 * single time, then stops listening to layout passes.
 */
package com.linecorp.linecast.p7creator;

import android.view.ViewTreeObserver;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

final class BroadCastingInvitationFragment$10 implements ViewTreeObserver.OnGlobalLayoutListener {
	final BroadCastingInvitationFragment this$0;

	BroadCastingInvitationFragment$10(BroadCastingInvitationFragment broadcastinginvitationfragment) {
		this$0 = broadcastinginvitationfragment;
	}

	@Override
	public final void onGlobalLayout() {
		// A zero height means the panel has not been measured yet, so the listener stays
		// registered and tries again on the next layout pass.
		if (this$0.dragView.getHeight() == 0)
			return;
		this$0.slidingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		this$0.updateViewPagerMargin(SlidingUpPanelLayout.PanelState.COLLAPSED);
		this$0.updateDragDirectionIcon(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}
}
