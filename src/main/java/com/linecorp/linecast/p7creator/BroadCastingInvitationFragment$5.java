/*
 * Dialog action that backs out of the cancel confirmation: it dismisses the dialog and clears the
 * selection, but sends no request and tracks nothing.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.ui.common.DialogAction;

final class BroadCastingInvitationFragment$5 extends DialogAction {

	final BroadCastingInvitationFragment fragment;

	BroadCastingInvitationFragment$5(BroadCastingInvitationFragment broadcastinginvitationfragment, String s) {
		super(s);
		fragment = broadcastinginvitationfragment;
	}

	@Override
	public final void run() {
		fragment.confirmDialog.dismiss();
		BroadCastingInvitationFragment.resetSelection(fragment);
	}
}
