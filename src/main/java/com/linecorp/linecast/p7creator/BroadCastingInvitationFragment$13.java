/*
 * Receives the result of an invite request and keeps the fragment's invited, sent and selected
 * collections in step with what the server accepted. On success, failed viewer ids are dropped
 * from the invited set and named in an alert. On either kind of failure, every viewer in this
 * request is moved back to selection. In all three outcomes the list and invite button are then
 * redrawn, except when the success result or its fail list is null.
 */
package com.linecorp.linecast.p7creator;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.InvitationResultView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ViewerView;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

final class BroadCastingInvitationFragment$13 extends ApiCallback3 {
	final BroadCastingInvitationFragment this$0;
	/**
	 * The number of invites in this request; it fills the success toast's text.
	 */
	final int val$inviteCount;
	/**
	 * The ids sent in this request; only failure paths read them, to undo the whole batch.
	 */
	final ArrayList val$inviteIds;

	BroadCastingInvitationFragment$13(BroadCastingInvitationFragment broadcastinginvitationfragment, Fragment fragment, int i, ArrayList arraylist) {
		super(fragment);
		this$0 = broadcastinginvitationfragment;
		val$inviteCount = i;
		val$inviteIds = arraylist;
	}

	@Override
	public final void onSuccessWithValidLifecycle(Object obj) {
		ResultContainer invitationResultViewResultContainer = (ResultContainer) obj;
		if (invitationResultViewResultContainer == null || invitationResultViewResultContainer.getResult() == null) {
			AppLogger.warn("BroadCastingInvitationFragment", "inviteRequest onSuccessWithValidLifecycle invitationResultViewResultContainer == null || invitationResultViewResultContainer.getResult() == null");
			return;
		}
		InvitationResultView view = (InvitationResultView) invitationResultViewResultContainer.getResult();
		AppLogger.info("BroadCastingInvitationFragment", (new StringBuilder("inviteRequest onSuccessWithValidLifecycle getInvitationCount ")).append(view.getInvitationCount()).toString());
		AppLogger.info("BroadCastingInvitationFragment", (new StringBuilder("inviteRequest onSuccessWithValidLifecycle getFailList ")).append(view.getFailList() != null ? view.getFailList().size() : 0).toString());
		List list = view.getFailList();
		// A null or empty fail list counts as full success, so the toast appears in both cases.
		if (list == null || list.size() == 0) {
			BroadCastingInvitationFragment.showToast(this$0.getResources().getQuantityString(R.plurals.liveglobal_privateinvite_toast_sentinvites, val$inviteCount, new Object[] { Integer.valueOf(val$inviteCount) }));
		}
		// With a null fail list the method returns right after the toast, so the list and invite
		// button are not refreshed on this path.
		if (list == null) {
			AppLogger.warn("BroadCastingInvitationFragment", "inviteRequest onSuccessWithValidLifecycle failList == null");
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			String viewerId = (String) list.get(i);
			ViewerView viewerview = (ViewerView) this$0.invitedViewers.get(viewerId);
			// A failed id that is in invitedViewers loses its invited status in both
			// invitedViewers and sentInviteIds, so it is no longer counted as sent.
			if (viewerview != null) {
				this$0.invitedViewers.remove(viewerId);
				this$0.sentInviteIds.remove(viewerId);
			}
			// Builds a quoted, comma-separated list of names: two failures named A and B give
			// "A","B", which then fills the alert text.
			if (viewerview == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("\"");
			sb.append(viewerview.getName());
			sb.append("\"");
		}

		// Runs even for an empty fail list, so the list and button always show the state after
		// removals.
		this$0.refreshCurrentList();
		this$0.updateInviteButton();
		// The alert appears only if at least one failed name was added; an empty fail list shows
		// only the toast.
		if (sb.toString().trim().length() > 0) {
			String s = this$0.getString(R.string.liveglobal_invitefailedpopup_desc_unabletoinvite, new Object[] { sb });
			DialogHelper.showAlertDialog(getActivity(), s);
		}
	}

	@Override
	public final void onFailureWithValidLifecycle(Throwable throwable) {
		// The base handler runs before the rollback here. In the ApiError2 overload below, the
		// base handler runs last and its boolean is returned unchanged.
		super.onFailureWithValidLifecycle(throwable);
		rollbackPending();
		this$0.refreshCurrentList();
		this$0.updateInviteButton();
		BroadCastingInvitationFragment.showErrorMessage(this$0, ErrorMessages.stringResForError(throwable));
	}

	@Override
	public final boolean onFailureWithValidLifecycle(ApiError2 apierror2) {
		rollbackPending();
		this$0.refreshCurrentList();
		this$0.updateInviteButton();
		BroadCastingInvitationFragment.showErrorMessage(this$0, R.string.common_error_network);
		return super.onFailureWithValidLifecycle(apierror2);
	}

	// Moves the viewers of the failed request back from invited to selected.
	private void rollbackPending() {
		for (int i = 0; i < val$inviteIds.size(); i++) {
			String id = (String) val$inviteIds.get(i);
			ViewerView viewerview = (ViewerView) this$0.invitedViewers.get(id);
			// Ids that are not in invitedViewers are skipped, so an id is never added to
			// pendingInviteIds unless it was undone from the invited state.
			if (viewerview != null) {
				this$0.invitedViewers.remove(id);
				this$0.sentInviteIds.remove(id);
				this$0.selectedViewers.put(id, viewerview);
				this$0.pendingInviteIds.add(id);
			}
		}

	}
}
