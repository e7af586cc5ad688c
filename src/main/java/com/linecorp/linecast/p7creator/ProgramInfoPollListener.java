/*
 * Consumes each polled ChannelProgramCurrentInfoView and pushes it into the broadcast screen: the
 * pending level-up toast, the streamer level on the cached playInfo, ranking viewers, the poll
 * window, status counters and the ranking event stat. Results are dropped until
 * controller.playInfo exists, because the start and end times are taken from it. A failed poll
 * shows a toast only when the network is unavailable.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiclient.p7model.ChannelProgramCurrentInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.RelayPoller;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.p7creator.pk.BroadcastNetworkChecker;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

/**
 * Program-mode counterpart of OnAirInfoPollListener; it updates event stats instead of on-air info and PK.
 */
final class ProgramInfoPollListener implements RelayPoller.PollListener<ChannelProgramCurrentInfoView>
{
    final BroadcastStreamController controller;
    
    ProgramInfoPollListener(final BroadcastStreamController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void onSuccess(final ResultContainer<ChannelProgramCurrentInfoView> resultContainer) {
        // Both the missing playInfo and an empty result end the call before any UI is touched.
        if (this.controller.playInfo == null || resultContainer.getResult() == null) {
            return;
        }
        final ChannelProgramCurrentInfoView channelProgramCurrentInfoView = resultContainer.getResult();
        LevelUpManager.getInstance();
        LevelUpManager.toastPendingStreamerLevelUp(this.controller.activity);
        // The polled level overwrites the one stored in the cached playInfo.
        this.controller.playInfo.getStream().getStreamer().setStreamerLevel(channelProgramCurrentInfoView.getStreamerLevel());
        this.controller.activity.setRankingUsers(channelProgramCurrentInfoView.getViewers());
        this.controller.activity.updatePollWindow(channelProgramCurrentInfoView.getPollId(), channelProgramCurrentInfoView.getPollCreatedTime(), channelProgramCurrentInfoView.getPollCreatedTime());
        final String name = this.controller.userView.getName();
        final long startTime = this.controller.playInfo.getTimeInfo().getStartTime();
        final long endTime = this.controller.playInfo.getTimeInfo().getEndTime();
        // The celebrity flag is always false here, while the on-air listener derives it from the
        // streamer type.
        this.controller.statusFragment.updateContents(channelProgramCurrentInfoView.getViewerCount(), channelProgramCurrentInfoView.getHeartCount(), channelProgramCurrentInfoView.getRubyCount(), this.controller.timeOffset, startTime, endTime, channelProgramCurrentInfoView.getRetryPeriodSec(), name, channelProgramCurrentInfoView.getStreamerLevel(), false);
        // Only this listener passes an event stat to the activity; it makes no PK update.
        this.controller.activity.setRankingEventStat(channelProgramCurrentInfoView.getEventStat());
    }
    
    @Override
    public final void onError(final Throwable t) {
        // Other failures are silent and leave the poller running.
        if (!BroadcastNetworkChecker.isNetworkAvailable(this.controller.activity)) {
            UiUtil.showToastResource(R.string.recording_error_network_unstable);
        }
    }
}
