/*
 * Dialog action that confirms cancelling one viewer's invite. It starts the cancel request,
 * dismisses the confirmation dialog and clears the current selection. Any further list changes
 * happen in the cancel request's callback, not here.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiclient.p7model.ViewerView;
import com.linecorp.linecast.p7creator.gaevent.RecorderGaEvent;
import com.linecorp.linecast.ui.common.DialogAction;

import org.greenrobot.eventbus.EventBus;

final class BroadCastingInvitationFragment$4 extends DialogAction {

	final BroadCastingInvitationFragment fragment;
	final ViewerView viewer;

	BroadCastingInvitationFragment$4(BroadCastingInvitationFragment fragment, String s, ViewerView viewerview) {
		super(s);
		this.fragment = fragment;
		viewer = viewerview;
	}

	@Override
	public final void run() {
		BroadCastingInvitationFragment.cancelInvite(fragment, viewer);
		fragment.confirmDialog.dismiss();
		BroadCastingInvitationFragment.resetSelection(fragment);
		// Tracking is skipped when no listener is attached; the cancel itself still happens.
		if (fragment.listener != null) {
			fragment.listener.trackEvent("invite_cancel_popup");
			EventBus.getDefault().post(new RecorderGaEvent("PrivateInviteWindow_Detail", "InviteCancel_Popup_Confirm", null));
		}
	}
}
