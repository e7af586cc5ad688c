/*
 * Handles polling results for the opponent's stream status. An on-air status either stops polling,
 * if the competitor player already plays, or restarts that player on its preparing URL; a
 * suspended status stops the player and shows the competitor placeholder. A finished, banned or
 * return-to-home stream resets the shared PK info, and a not-recovered report starts polling on
 * the PK stream id.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.p7player.StreamStatusManager;

final class CompetitorStreamStatusListener implements StreamStatusManager.StreamStatusListener {
	final BroadCastingMainActivity activity;
	CompetitorStreamStatusListener(BroadCastingMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onGetStatusPollingStarted(final StreamStatusManager statusManager) {

	}

	@Override
	public final void onGetStatusPollingStopped(final StreamStatusManager statusManager) {

	}

	@Override
	public final void onGetStatusResult(final StreamStatusManager statusManager, final OnAirStatusView status, final Throwable throwable) {
		CommonPlayerFragment fragment = activity.playerFragment;
		// Results that arrive with no player fragment or a null status are ignored; the throwable
		// is not read.
		if (fragment == null) {
			return;
		}

		if (status == null) {
			return;
		}

		Logger.debug(BroadCastingMainActivity.TAG, "onGetStatusResult(Competitor) status:" + status.getStatus() + " playing:" + fragment.isPlaying());

		if (status.getStatus() == StreamStatus.ON_AIR) {
			if (fragment.isPlaying()) {
				// The player already plays, so further polling would only repeat this result.
				statusManager.stopPolling();
			} else {

				// The player is stopped first so preparing starts again on the same URL, and the
				// stream id is then set to the current PK stream.
				fragment.stopPlayer();

				fragment.preparePlayer(fragment.getPreparingUrl());
				fragment.setStreamId(activity.pkStreamId);
			}
		} else if (status.getStatus() == StreamStatus.SUSPEND) {
			// A suspended stream also hides the loading indicator, so only the placeholder
			// remains.
			fragment.stopPlayer();

			BroadCastingMainActivity.hidePkLoading(activity);
			BroadCastingMainActivity.showCompetitorPlaceholder(activity);
		}
	}

	@Override
	public final void onStreamFinished(final StreamStatusManager statusManager, final OnAirResultView result) {
		activity.pkManager.resetPkInfo();
	}

	@Override
	public final void onStreamBanned(final StreamStatusManager statusManager, final StreamerBannedView result) {
		activity.pkManager.resetPkInfo();
	}

	@Override
	public final void onStreamNotRecovered(final StreamStatusManager statusManager) {
		// Polling starts with the PK stream id and a reason label; an on-air result stops it again
		// once the player is playing.
		statusManager.startPolling(activity.pkStreamId, "onStreamNotRecovered");
	}

	@Override
	public final void onReturnToHome(final StreamStatusManager statusManager) {
		activity.pkManager.resetPkInfo();
	}
}
