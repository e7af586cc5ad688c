/*
 * Handles the on-air status fetched after the player's chat disconnects, checking for a ban and
 * for a finished stream. A ban with a status manager present stops polling and hands the ban info
 * to the fragment. A FINISHED stream with no program in the container triggers a result load. When
 * that load succeeds, the stats updater stops, the result is stored on the status manager and a
 * conditional finish is scheduled on its handler.
 */
package com.linecorp.linecast.ui.p7player;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiservice.OnAirService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.FragmentUtils;

// ban user checking
// archived stream checking (when player's chat disconnected)
final class PlayerFragmentClosure39 extends LifecycleObservedApiSubscriber<OnAirStatusView> {
    final PlayerFragment fragment;
    final String streamId;

    PlayerFragmentClosure39(PlayerFragment fragment, Fragment lifecycleFragment, String streamId) {
        super(lifecycleFragment);
        this.fragment = fragment;
        this.streamId = streamId;
    }

    @Override
    public void onResult(ResultContainer<OnAirStatusView> result) {
        OnAirStatusView status = result.getResult();
        StreamerBannedView bannedInfo = status.getBannedInfo();
        // Ban handling is skipped when streamStatusManager is null, but the finished check below
        // still runs.
        if (bannedInfo != null) {
            Logger.log(fragment.FRAGMENT_TAG, "detect stream banned on chat disconnected event");
            if (fragment.streamStatusManager != null) {
                // Polling stops before onStreamBanned is called.
                fragment.streamStatusManager.stopPolling();
                fragment.onStreamBanned(fragment.streamStatusManager, bannedInfo);
            }
        }
        // This check does not depend on the ban branch, so a banned response that also reports
        // FINISHED goes through both.
        if (status.getStatus() == StreamStatus.FINISHED && !fragment.getContainer().hasProgram()) {
            Logger.log(fragment.FRAGMENT_TAG, "detect stream finished on chat disconnected event");
            OnAirService.loadResult(streamId, new BaseApiSubscriber<ResultContainer<OnAirResultView>>() {
                @Override
                public void onSuccess(ResultContainer<OnAirResultView> result) {
                    fragment.stopPromptlyStatsUpdater();
                    if (fragment.streamStatusManager != null) {
                        // The result is stored before the runnable is posted. The runnable runs on
                        // the manager's handler 10000 ms later and is given a check of whether the
                        // activity is alive at that moment.
                        fragment.streamStatusManager.onAirResult = result.getResult();
                        // finish only while the activity is still alive
                        fragment.streamStatusManager.handler.postDelayed(
                                new ConditionalFinishRunnable(fragment.streamStatusManager,
                                        () -> FragmentUtils.isActivityAlive(fragment.getActivity())),
                                10000L);
                    }
                }
            });
        }
    }
}
