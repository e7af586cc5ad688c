/*
 * Turns PK game manager events into broadcaster UI. Timers and scores go to the PK overlay layer,
 * purchase state shows or hides an animated item box image, and purchase windows apply item
 * effects flagged by whether they target this broadcaster's stream. Matched and accepted PK info
 * start the PK screen, connect the PK chat room and fill the overlay; a game result plays the
 * result animation and then opens the result dialog, and a reset ends the PK. Several handlers
 * branch on viewModel.isRunning: matched info calls startPk only when it is false, while purchase
 * windows and results act only when it is true.
 */
package com.linecorp.linecast.p7creator;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.PKGameResultView;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.PKPointResultView;
import com.linecorp.linecast.apiclient.p7model.PKPointView;
import com.linecorp.linecast.apiclient.p7model.PKStreamView;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogHelper;
import com.linecorp.linecast.ui.player.pk.PkGameManager;
import com.linecorp.linecast.ui.player.pk.PkItem;
import com.linecorp.linecast.util.ApngHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

final class PkGameEventListener implements PkGameManager.PkGameListener {
	final BroadCastingMainActivity activity;
	PkGameEventListener(BroadCastingMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onPurchaseTimeUpdated(long leftTime) {
		 activity.pkOverlayLayer.updatePurchaseTime(leftTime);
	}

	@Override
	public void onGameTimeUpdated(ServerTime serverTime, long leftTime) {
		// In the break the clock stays where the game ended, though the game manager's timer keeps ticking.
		if (activity.pkManager.isPlaying()) {
			activity.pkOverlayLayer.updateGameTime(serverTime, leftTime);
		}
		// The sticker is updated on every tick, during the break too, from the stored PK point and
		// the server time's end time.
		BroadCastingMainActivity.updatePkSticker(activity, activity.pkManager.getPkPoint(), leftTime, serverTime.getEndTime());
	}

	@Override
	public void onPurchaseStateChanged(PkGameManager.PurchaseUiState state, PkItem openedPkItem) {
		// Without an item box image view, purchase state changes have no effect.
		if (activity.pkItemBoxImage != null) {
			// Only the Purchasable state starts the animated image from the given asset path and
			// shows the view; every other state stops the animation and hides it.
			if (state == PkGameManager.PurchaseUiState.Purchasable) {
				ApngHelper.launchFromUrl(activity.coroutineScope,
						BroadCastingMainActivity.TAG + "(onPKGameItemPurchaseEvent)", activity,
						"pk/item/6_luckybox.png",
						activity.pkItemBoxImage,
						null);
				activity.pkItemBoxImage.setVisibility(View.VISIBLE);
			} else {
				ApngHelper.stopView(activity.pkItemBoxImage);
				activity.pkItemBoxImage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPurchaseWindowOpened(@Nullable PkItem pkItem,
	                                         @Nullable User buyer,
	                                         long pointGiven,
	                                         long pointPerCoin,
	                                         long showTime,
	                                         @NonNull String targetStreamId) {
		if (activity.viewModel.isRunning) {
			// The same boolean goes to the overlay and the effect: true when the item targets the
			// stream this activity broadcasts, that is, when targetStreamId equals
			// getCurrentStreamId().
			activity.pkOverlayLayer.setPurchaseWindow(pkItem, buyer, pointGiven, pointPerCoin, showTime,
					TextUtils.equals(targetStreamId, activity.getCurrentStreamId()));
			BroadCastingMainActivity.applyPkItemEffect(activity, pkItem, pointPerCoin, showTime, TextUtils.equals(targetStreamId, activity.getCurrentStreamId()));
		}
	}

	@Override
	public void onScoreUpdated(@Nullable PKPointView point, @Nullable PKPointResultView pkPointResult) {
		activity.pkOverlayLayer.updateScoreBoard(point, pkPointResult, false);
	}

	@Override
	public void onAcceptedPkInfo(PKInfoView pkInfoView) {
		// Accepted info always calls startPk, after putting the opponent streamer's name on the
		// overlay.
		activity.pkOverlayLayer.setCompetitorName(pkInfoView.getPkStream().getStreamer().getName());
		BroadCastingMainActivity.startPk(activity, pkInfoView);
	}
	@Override
	public void onMatchedPkInfo(PKInfoView pkInfoView, boolean hasConnectedMatch) {
		PKStreamView streamView = pkInfoView.getPkStream();
		pkInfoView.getPkGameInfo();

		// Show PK Info Layer
		if (!activity.viewModel.isRunning) {
			// Skipped when a PK is already running, so a repeated matched event does not start it
			// twice.
			BroadCastingMainActivity.startPk(activity, pkInfoView);
		}

		// Start PK Chat Connection
		activity.chatFragment.connectPKChatRoom(streamView.getStreamId(), streamView.getChatRoomUrl(),
				pkInfoView.getInviterStreamId(), pkInfoView.getPkMatchStartTime() == null? 0L: pkInfoView.getPkMatchStartTime().longValue(), streamView.getStreamer().getId());
		// The room connection above passes the opponent stream's id, chat URL and streamer id plus
		// the inviter stream id, with a missing match start time sent as 0; the chat height is
		// adjusted after it.
		activity.chatFragment.updateChatViewHeight(false, false, false);
		activity.tryToConnectChat();

		// Set Basic Data
		activity.pkOverlayLayer.setPkInfo(activity.getCurrentStreamId(), activity.broadcastController.userView.getName(), pkInfoView);

		// Only a connected match logs the start event with the stream id under key 1 and the user
		// id under key 2, shows the match animation, enables rematch and updates the PK layer;
		// otherwise only the info and chat are set up.
		if (hasConnectedMatch) {
			List<Pair<Integer, String>> data = new ArrayList<>();
			data.add(new Pair<>(1, activity.getCurrentStreamId()));
			data.add(new Pair<>(2, activity.broadcastController.userView.getId()));
			LineCastApp.getEventTracker().logActionFull("PK_Recorder", "PK_Start", null, null, data);
			activity.pkOverlayLayer.showPkMatch();

			activity.pkOverlayLayer.setEnableRematchButton(true);

			activity.updatePkLayer(true);
		}
	}

	@Override
	public void onGameResult(PKGameResultView pkGameResultView, PKInfoView pkInfoView) {
		// Results are dropped when no PK is running, the activity is below RESUMED, or a collabo
		// broadcast is on air, so no dialog opens in the background or over a collabo.
		if (!activity.viewModel.isRunning || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
				|| activity.broadcastController.liveService.isCollaboOnAir()
			) {
			return;
		}
		// The callback runs after the result animation: it closes the other PK and player dialogs
		// first so the result dialog is the only one open, and passes whether this stream is the
		// inviter.
		activity.pkOverlayLayer.showGameResult(pkGameResultView, () -> {
			activity.closePkDialogs();
			activity.dismissPlayerDialogs();
			boolean isInviter = activity.pkManager.isInviterStream(activity.getCurrentStreamId());
			UserView me = activity.broadcastController.userView;
			PlayerDialogHelper.showPkResultDialog(activity.statusFragment,
					activity.broadcastController.playInfo.getDownloadBasePath(), pkGameResultView,
					pkInfoView.getPkProp().getPkRewardType(), isInviter, me.getName(),
					me.getProfileImageUrl(), pkInfoView.getPkStream().getStreamer().getProfileImageUrl());
			// Runs the pending fragment transaction at once so the dialog is added before the
			// callback returns; the Kotlin callback must return Unit.
			activity.statusFragment.getChildFragmentManager().executePendingTransactions();

			return Unit.INSTANCE;
		});
	}

	@Override
	public void onPkReset() {
		// A reset from the game manager tears down the PK screen through endPk.
		BroadCastingMainActivity.endPk(activity);
	}
}
