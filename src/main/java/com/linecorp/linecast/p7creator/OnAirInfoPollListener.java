/*
 * Handles each result of a RelayPoller over current on-air info and spreads it across the
 * broadcast screen: the pending level-up toast, the streamer level on the cached playInfo, ranking
 * viewers, the poll window, status counters and PK state. It needs controller.playInfo to be
 * stored first by PlayInfoCallback, because the status timing is read from it. A failed poll only
 * surfaces as a toast when the device has no network.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType;
import com.linecorp.linecast.apiservice.RelayPoller;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.p7creator.pk.BroadcastNetworkChecker;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

final class OnAirInfoPollListener implements RelayPoller.PollListener<OnAirInfoView>
{
    final BroadcastStreamController controller;
    
    OnAirInfoPollListener(final BroadcastStreamController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void onSuccess(final ResultContainer<OnAirInfoView> resultContainer) {
        // Results are dropped until playInfo exists and whenever the poll returned no body, so
        // nothing below has to check for null.
        if (this.controller.playInfo == null || resultContainer.getResult() == null) {
            return;
        }
        final OnAirInfoView result = resultContainer.getResult();
        LevelUpManager.getInstance();
        LevelUpManager.toastPendingStreamerLevelUp(this.controller.activity);
        // The level is written into the cached playInfo, so later readers of that object see the
        // polled value.
        this.controller.playInfo.getStream().getStreamer().setStreamerLevel(result.getStreamerLevel());
        this.controller.activity.setRankingUsers(result.getViewers());
        this.controller.activity.updatePollWindow(result.getPollId(), result.getPollCreatedTime(), result.getPollCreatedTime());
        final String name = this.controller.userView.getName();
        final long startTime = this.controller.playInfo.getTimeInfo().getStartTime();
        final long endTime = this.controller.playInfo.getTimeInfo().getEndTime();
        // timeOffset comes from PlayInfoCallback, and the celebrity flag is true only when the
        // streamer type is CELEB.
        this.controller.statusFragment.updateContents(result.getViewerCount(), result.getHeartCount(), result.getRubyCount(), this.controller.timeOffset, startTime, endTime, result.getRetryPeriodSec(), name, result.getStreamerLevel(), result.getStreamerType() == StreamerType.CELEB);
        this.controller.activity.updateOnAirInfo(result, null);
        final BroadCastingMainActivity activity = this.controller.activity;
        final String pkMatchId = result.getPkMatchId();
        final String streamId = this.controller.urlInfo.getStreamId();
        // PK info is updated only when urlInfo holds a stream id; pkMatchId itself is passed on
        // even when it is null.
        if (streamId != null) {
            activity.pkManager.updatePkInfo(pkMatchId, streamId);
        }
    }
    
    @Override
    public final void onError(final Throwable t) {
        // Errors while the network is still available are silent, and the poller goes on without a
        // toast.
        if (!BroadcastNetworkChecker.isNetworkAvailable(this.controller.activity)) {
            UiUtil.showToastResource(R.string.recording_error_network_unstable);
        }
    }
}
