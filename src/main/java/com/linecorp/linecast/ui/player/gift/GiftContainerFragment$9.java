/*
 * Learn-more dialog action: it calls onLearnMoreClick on the container's listener if one is set,
 * then always calls GiftContainerFragment.access$4600 on the container.
 */
package com.linecorp.linecast.ui.player.gift;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.live.R;

final class GiftContainerFragment$9 extends DialogAction {
	final GiftContainerFragment this$0;

	GiftContainerFragment$9(GiftContainerFragment fragment) {
		this.this$0 = fragment;
		super(R.string.liveglobal_stream_popupbutton_learnmore);
	}

	@Override
	public final void run() {
		if (this.this$0.listener != null) {
			this.this$0.listener.onLearnMoreClick();
		}

		GiftContainerFragment.access$4600(this.this$0);
	}
}
