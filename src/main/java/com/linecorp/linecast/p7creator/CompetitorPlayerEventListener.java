/*
 * Reacts to playback events from the player showing the opponent's stream during a PK. Stalls show
 * a loading indicator and the last-frame placeholder, and arm a delayed check on the activity's
 * player controller; playing, pause and error events cancel that check again. When playback starts
 * and the shared PK info is in READY status, it sends the ready request once, guarded by the pk
 * controller's readySent flag, and clears the PK info if that request fails. Events it has no use
 * for are left empty.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.PKMatchReadyRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.PkService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.videoplayer.VideoPlayer;

final class CompetitorPlayerEventListener implements CommonPlayerFragment.PlayerControllerEventListener {
	final BroadCastingMainActivity activity;
	CompetitorPlayerEventListener(BroadCastingMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onShouldStartPlayback(final CommonPlayerFragment fragment, long currentPosition, boolean playWhenReady, boolean isBuffering) {

	}

	@Override
	public final void onBuffering(final CommonPlayerFragment fragment, final VideoPlayer player) {
		// Buffering and IO error both call showLastFramePlaceholder.
		BroadCastingMainActivity.showPkLoading(activity);
		BroadCastingMainActivity.showLastFramePlaceholder(activity);
		// Arms the delayed check; onPlaying, onPaused and onError each cancel it, so it stays
		// pending only while the stall goes on.
		activity.playerController.scheduleNotRecoveredCheck();
	}

	@Override
	public final void onPlaying(final CommonPlayerFragment fragment, final VideoPlayer player) {
		BroadCastingMainActivity.hidePkLoading(activity);

		BroadCastingMainActivity.hideCompetitorPlaceholder(activity);

		// Playing means the stall is over, so the check armed in onBuffering is dropped.
		activity.playerController.cancelNotRecoveredCheck();

		// ready for pk
		if (activity.pkManager.getPkInfoView() != null && activity.pkManager.getPkInfoView().getStatus() == PKInfoView.MatchStatus.READY && ! activity.pkController.readySent) {
			activity.pkController.readySent = true;

			// The request carries a fixed version string and the match id. Its success result is
			// not read, and only an error left unhandled elsewhere resets the PK info.
			PkService.ready2(new PKMatchReadyRequest("1.0.0", activity.pkManager.getPkInfoView().getPkMatchId()), new LifecycleObservedApiSubscriber<ResultContainer<Void>>(activity) {
				@Override
				public final void onResult(ResultContainer<Void> obj) {

				}
				@Override
				public final void handleUnhandledError(Throwable t) {
					activity.pkManager.resetPkInfo();
				}
			});
		}

		// Logged on every onPlaying, whether a request was sent or not.
		Logger.debug(BroadCastingMainActivity.TAG, "onPlaying() PkInfoView=" + activity.pkManager.getPkInfoView() + ", already ready=" + activity.pkController.readySent);
	}

	@Override
	public final void onPaused(final CommonPlayerFragment fragment, final VideoPlayer player) {
		activity.playerController.cancelNotRecoveredCheck();
	}

	@Override
	public final void onCompletion(final CommonPlayerFragment fragment, final VideoPlayer player) {
		// Completion and IO error are logged against the opponent's stream id.
		Logger.log(BroadCastingMainActivity.TAG, "competitor player onCompletion, stream " + activity.pkStreamId);
	}

	@Override
	public final void onFpsChanged(final CommonPlayerFragment fragment, final int fps, final int kbps) {

	}

	@Override
	public final void onPlayerReady(final CommonPlayerFragment fragment, final VideoPlayer player) {

	}

	@Override
	public final void onError(final CommonPlayerFragment fragment, final VideoPlayer player, final String message) {
		// Errors cancel the check without showing any placeholder, unlike onIOError.
		activity.playerController.cancelNotRecoveredCheck();
	}

	@Override
	public final void onIOError(final CommonPlayerFragment fragment, final VideoPlayer player, final String message) {
		// IO errors keep the last frame on screen but neither show loading nor arm the check,
		// unlike onBuffering.
		BroadCastingMainActivity.showLastFramePlaceholder(activity);

		Logger.log(BroadCastingMainActivity.TAG, "competitor player onIOError, stream " + activity.pkStreamId);
	}

	@Override
	public final void onPrepared(final CommonPlayerFragment fragment, final VideoPlayer player) {

	}

	@Override
	public final void onVideoSizeChanged(final CommonPlayerFragment fragment, final int width, final int height, float pxwHperw) {
	}

	@Override
	public final void onUpdatePosition(final CommonPlayerFragment fragment, final long position, final long duration, long trimStart) {

	}

	@Override
	public final void onTracksSelected(final CommonPlayerFragment fragment, long currentQuality, long availQualityN, long overrideAll, long overrideCurr, long qualityCurr) {
	}

	@Override
	public final void onShouldContinueLoading(final CommonPlayerFragment fragment, final long bufferedDuration, final String endReasonMessage, boolean isBehindLiveWindow, final boolean isPlaying) {

	}
}
