/*
 * Handles the send button: starts sending the invites through the fragment, then records the
 * click.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

import com.linecorp.linecast.p7creator.gaevent.RecorderGaEvent;

import org.greenrobot.eventbus.EventBus;

final class BroadCastingInvitationFragment$12 implements android.view.View.OnClickListener {
	final BroadCastingInvitationFragment this$0;

	BroadCastingInvitationFragment$12(BroadCastingInvitationFragment broadcastinginvitationfragment) {
		this$0 = broadcastinginvitationfragment;
	}

	@Override
	public final void onClick(View view) {
		BroadCastingInvitationFragment.sendInvites(this$0);
		// Both the listener event and the EventBus analytics post are skipped when no listener is
		// set, even though the invites were still sent.
		if (this$0.listener != null) {
			this$0.listener.trackEvent("invite_send");
			EventBus.getDefault().post(new RecorderGaEvent("PrivateInviteWindow_Detail", "InviteSend_Click", null));
		}
	}
}
