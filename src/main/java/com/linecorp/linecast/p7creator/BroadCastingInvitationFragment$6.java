/*
 * Receives the response to cancelling one viewer's invite. On success it shows the cancellation
 * message, removes the viewer from both invited collections and redraws the list and invite
 * button. Failures only show an error message, so the viewer stays invited.
 */
package com.linecorp.linecast.p7creator;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ViewerView;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.live.R;

final class BroadCastingInvitationFragment$6 extends ApiCallback3 {
	final BroadCastingInvitationFragment this$0;
	final ViewerView val$viewer;

	BroadCastingInvitationFragment$6(BroadCastingInvitationFragment broadcastinginvitationfragment, Fragment fragment, ViewerView viewerview) {
		super(fragment);
		this$0 = broadcastinginvitationfragment;
		val$viewer = viewerview;
	}

	@Override
	public final void onSuccessWithValidLifecycle(Object obj) {
		ResultContainer invitationListViewResultContainer = (ResultContainer) obj;
		// Any non-null container counts as success, even with a null result. A null container
		// changes nothing and shows nothing.
		if (invitationListViewResultContainer != null) {
			BroadCastingInvitationFragment.showErrorMessage(this$0, R.string.liveglobal_error_desc_invitecanceled);
			this$0.invitedViewers.remove(val$viewer.getId());
			this$0.sentInviteIds.remove(val$viewer.getId());
			this$0.refreshCurrentList();
			this$0.updateInviteButton();
		}
	}

	@Override
	public final void onFailureWithValidLifecycle(Throwable throwable) {
		super.onFailureWithValidLifecycle(throwable);
		BroadCastingInvitationFragment.showErrorMessage(this$0, ErrorMessages.stringResForError(throwable));
	}

	@Override
	public final boolean onFailureWithValidLifecycle(ApiError2 apierror2) {
		// The message is shown before the base handler runs, and the base handler's boolean is
		// returned.
		BroadCastingInvitationFragment.showErrorMessage(this$0, R.string.common_error_network);
		return super.onFailureWithValidLifecycle(apierror2);
	}
}
