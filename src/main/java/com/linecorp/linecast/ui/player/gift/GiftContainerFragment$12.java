/*
 * Cancel button for a dialog, labelled with the common cancel string; running it only posts a
 * Gift_Purchase / PurchaseMore_Popup_Cancel user event on the default EventBus, with no
 * parameters.
 */
package com.linecorp.linecast.ui.player.gift;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

final class GiftContainerFragment$12 extends DialogAction {
	final GiftContainerFragment this$0;

	GiftContainerFragment$12(GiftContainerFragment fragment) {
		super(R.string.common_cancel);
		this.this$0 = fragment;
	}

	@Override
	public final void run() {
		EventBus.getDefault().post(new UserPopupEvent("Gift_Purchase", "PurchaseMore_Popup_Cancel", null));
	}
}
