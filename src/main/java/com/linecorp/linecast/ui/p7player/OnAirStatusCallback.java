/*
 * Reacts to a fresh on-air status fetched for a live id. If a ban record is present, it stops chat
 * and hands the ban details to the fragment. If the status is FINISHED and the parent container
 * has no program id, it fetches the stream's on-air result, resumes the watch log, and has the
 * chat controller show that result after a delay.
 */
package com.linecorp.linecast.ui.p7player;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiservice.OnAirService;
import com.linecorp.linecast.log.AppLogger;

final class OnAirStatusCallback extends ApiCallback3<ResultContainer<OnAirStatusView>> {
    final PlayerFragment playerFragment;
    final String liveId;

    OnAirStatusCallback(PlayerFragment playerFragment, Fragment caller, String liveId) {
        super(caller);
        this.playerFragment = playerFragment;
        this.liveId = liveId;
    }

    @Override
    public void onSuccess(ResultContainer<OnAirStatusView> reply) {
        OnAirStatusView result = reply.getResult();
        StreamerBannedView bannedInfo = result.getBannedInfo();
        if (bannedInfo != null) {
            AppLogger.debug(playerFragment.logTag, "detect stream banned on chat disconnected event");

            // Stopping chat and passing on the ban both depend on a chat controller being present.
            // Without one, the ban is only logged.
            if (playerFragment.chatController != null) {
                playerFragment.chatController.stop();
                playerFragment.onStreamerBanned(bannedInfo);
            }
        }

        // The parent is cast to PlayerContainerFragment, so this fragment must be hosted by one
        // when the reply arrives.
        if (result.getStatus() == StreamStatus.FINISHED && !((PlayerContainerFragment) playerFragment.getParentFragment()).hasProgramId()) {
            AppLogger.debug(playerFragment.logTag, "detect stream finished on chat disconnected event");
            OnAirService.fetchResult(liveId, new ApiCallback<ResultContainer<OnAirResultView>>() {
                @Override
                public void onResult(ResultContainer<OnAirResultView> reply) {
                    playerFragment.resumeWatchLog();

                    // The chat controller is checked again inside the nested reply, as it may be
                    // gone by the time the result arrives.
                    if (playerFragment.chatController != null) {
                        playerFragment.chatController.onAirResult = reply.getResult();
                        // The result is stored on the controller first, so OnAirResultRunnable can
                        // read it when it runs 10000 ms, that is ten seconds, later on the
                        // controller's handler.
                        playerFragment.chatController.handler.postDelayed(new OnAirResultRunnable(playerFragment.chatController), 10000L);
                    }
                }
            });
        }
    }
}
