/*
 * Receives the fetched invitation list and passes it, with the caller's completion task, to the
 * fragment's loader. The completion task is never run here. The loader gets it and may run it
 * later, so a null result, a null list or any failure leaves it unrun. Both failure overloads show
 * an error message: for a Throwable, the text comes from the error's own resource; for an API
 * error, a generic network message is used.
 */
package com.linecorp.linecast.p7creator;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.apiclient.p7model.InvitationListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.live.R;

import java.util.List;

final class BroadCastingInvitationFragment$2 extends ApiCallback3 {
	final BroadCastingInvitationFragment this$0;
	final Runnable val$onComplete;

	BroadCastingInvitationFragment$2(BroadCastingInvitationFragment broadcastinginvitationfragment, Fragment fragment, Runnable runnable) {
		super(fragment);
		this$0 = broadcastinginvitationfragment;
		val$onComplete = runnable;
	}

	@Override
	public final void onSuccessWithValidLifecycle(Object obj) {
		ResultContainer invitationListViewResultContainer = (ResultContainer) obj;
		// Returns after logging, without calling onComplete, when the container or its result is
		// missing.
		if (invitationListViewResultContainer == null || invitationListViewResultContainer.getResult() == null) {
			AppLogger.warn("BroadCastingInvitationFragment", "getInvitationListRequest onSuccessWithValidLifecycle invitationListViewResultContainer == null || invitationListViewResultContainer.getResult() == null");
			return;
		}
		InvitationListView invitationlistview = (InvitationListView) invitationListViewResultContainer.getResult();
		AppLogger.info("BroadCastingInvitationFragment", (new StringBuilder("getInvitationListRequest onSuccessWithValidLifecycle getInvitationList ")).append(invitationlistview.getInvitationList() != null ? invitationlistview.getInvitationList().size() : 0).toString());
		List invitationList = invitationlistview.getInvitationList();
		// An empty but non-null list is still passed on, so the loader can clear the invited
		// state.
		if (invitationList != null)
			BroadCastingInvitationFragment.loadInvitedList(this$0, invitationList, val$onComplete);
	}

	@Override
	public final void onFailureWithValidLifecycle(Throwable throwable) {
		super.onFailureWithValidLifecycle(throwable);
		BroadCastingInvitationFragment.showErrorMessage(this$0, ErrorMessages.stringResForError(throwable));
	}

	@Override
	public final boolean onFailureWithValidLifecycle(ApiError2 apierror2) {
		// The message is shown before the base handler runs, and the base handler's boolean is
		// returned as the result.
		BroadCastingInvitationFragment.showErrorMessage(this$0, R.string.common_error_network);
		return super.onFailureWithValidLifecycle(apierror2);
	}
}
