/*
 * Handles PK invitation events for the broadcaster: accepting an invitation and the ticks of the
 * request and invite countdowns. Acceptance first checks that the invitation is still in the pk
 * controller's invitation map, then clears what stands in the way, a pending own invitation or a
 * current match, before showing the accept screen. The request countdown closes the match once it
 * runs out while PK info still exists, and the invite countdown closes the invite screen in its
 * last second.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.PkService;
import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.pk.PkDialogs;
import com.linecorp.linecast.p7creator.pk.PkInvitationManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

import java.util.ArrayList;

final class PkInvitationEventListener implements PkInvitationManager.PkInvitationListener {
	final BroadCastingMainActivity activity;
	PkInvitationEventListener(BroadCastingMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onInvitationAccepted(User toSend, PKInvitationInfo pkInvitationInfo) {
		String downloadBasePath = activity.broadcastController.playInfo.getDownloadBasePath();
		// The end time of the play info's time info is passed on as the server's current time to
		// each screen shown below.
		long serverCurrentTime = activity.broadcastController.playInfo.getTimeInfo().getEndTime();

		// An invitation missing from the map is treated as cancelled, as the toast says; the
		// invite list is shown again with the current and remaining invitations, and the menu's
		// new icon is hidden.
		if (!activity.pkController.getInvitations().containsKey(pkInvitationInfo.getId())) {
			UiUtil.showToast(activity.getString(R.string.liveglobal_yourbattles_toast_battlerequestcanceled));

			BroadCastingPKInviteFragment.showNoMatch(activity.pkController.getCurrentInvitation(),
					new ArrayList<>(activity.pkController.getInvitations().values()),
					downloadBasePath, serverCurrentTime, activity.fragmentManager);

			activity.menuFragment.pkNewIconVisibility(View.INVISIBLE);
			return;
		}

		// From here the invitation is valid, so the invite list closes before any dialog appears.
		BroadCastingPKInviteFragment.close(activity.fragmentManager);

		if (activity.pkManager.getPkInfoView() == null) {
			if (activity.pkController.getCurrentInvitation() == null) {
				// No previous pending invitation to accept.
				// Show the given invite immediately.
				BroadCastingPKAcceptFragment.showNewMatch(toSend, downloadBasePath, pkInvitationInfo, serverCurrentTime, activity.fragmentManager);
			} else {
				// Clear the pending invitation first.
				// After it is canceled, the BroadCastingPKAcceptFragment is displayed.
				Long inviteId = activity.pkController.getCurrentInvitation().getSecond().getPkInvitationId();
				// The pending invitation's id comes from the second value of the current
				// invitation pair; the accept screen opens only from the confirm callback, after
				// clearGameInvitation.
				PkDialogs.showCancelRequestDialog(activity, inviteId,
						() -> {
							activity.pkController.clearGameInvitation();
							BroadCastingPKAcceptFragment.showNewMatch(toSend, downloadBasePath, pkInvitationInfo, serverCurrentTime, activity.fragmentManager);
						},
						null);
			}
		} else {
			// Ask to disconnect the current match; if the creator confirms, the given invitation is displayed.
			PkDialogs.showDisconnectDialog(activity,
					activity.pkManager.getPkInfoView().getPkMatchId(),
					() -> {
						// The accept screen opens from the disconnect dialog's callback, with the
						// values captured at the start of this method.
						BroadCastingPKAcceptFragment.showNewMatch(toSend, downloadBasePath, pkInvitationInfo, serverCurrentTime, activity.fragmentManager);
					});
		}
	}

	@Override
	public void onRequestTick(long millisUntilFinished) {
		PKInfoView pkInfoView = activity.pkManager.getPkInfoView();
		// Acts only once the countdown has reached or passed zero while PK info still exists; the
		// match is closed, and the PK info is reset whether the close succeeds or fails.
		if (pkInfoView != null && millisUntilFinished <= 0) {
			PkService.closeMatch2(new PKMatchIdRequest(pkInfoView.getPkMatchId()), new LifecycleObservedApiSubscriber<ResultContainer<Void>>(activity) {
				@Override
				public final void onResult(ResultContainer<Void> obj) {
					activity.pkManager.resetPkInfo();
				}

				@Override
				public final void handleUnhandledError(Throwable t) {
					activity.pkManager.resetPkInfo();
				}
			});

			// The info line is added at once, without waiting for the close request to finish.
			BroadCastingMainActivity.addPkInfoLog(activity, activity.getString(R.string.liveglobal_battle_desc_unabletoconnect));
			Logger.debug(BroadCastingMainActivity.TAG, "After accept, I didn't receive the startPKGame Payload.");
		}
	}

	@Override
	public void onInviteTick(long millisUntilFinished) {
		// The range 0 to 999 ms is the final second: a tick at 400 closes the invite screen and
		// logs the timeout, while a negative value skips both.
		if (millisUntilFinished >= 0 && millisUntilFinished < 1000) {
			BroadCastingPKInviteFragment.close(activity.fragmentManager);
			BroadCastingMainActivity.addPkInfoLog(activity, activity.getString(R.string.liveglobal_chat_toast_battlerequesttimedout));
		}
		// The menu countdown gets every tick, the last one included.
		activity.menuFragment.updatePKCountDownView(millisUntilFinished);
	}
}
