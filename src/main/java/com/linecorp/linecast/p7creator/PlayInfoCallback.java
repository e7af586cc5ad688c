/*
 * Receives the streamer play info requested by PlayInfoLoadTask and decides whether to retry, do
 * nothing, or set up the broadcast screen. Missing info, or any status other than ON_AIR or
 * FINISHED, schedules another attempt through access$19300, while FINISHED leaves everything
 * untouched. ON_AIR stores the info on the controller, computes the clock offset, may request a
 * share URL, starts the chat session, applies the access policy and follow state, and fills the
 * mission and event pager. Errors retry until countdownSec reaches 3 and then fall back to
 * resumeProcess.
 */
package com.linecorp.linecast.p7creator;

import android.app.Activity;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.StreamerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiservice.StreamService;
import com.linecorp.linecast.logging.Logger;

import java.util.ArrayList;

final class PlayInfoCallback extends LifecycleObservedApiSubscriber
{
    final PlayInfoLoadTask parent;
    
    PlayInfoCallback(final PlayInfoLoadTask parent, final Activity activity) {
        super(activity);
        this.parent = parent;
    }
    
    @Override
    public final void onResult(final Object resultContainer) {
        final StreamerPlayInfoView streamerPlayInfoView = (StreamerPlayInfoView)((ResultContainer)resultContainer).getResult();
        if (streamerPlayInfoView == null) {
            Logger.i(BroadcastStreamController.TAG, "updatePlayInfoView detail == null");
            // No info yet, so access$19300 is called with a fixed 1000.
            BroadcastStreamController.access$19300(this.parent.controller, 1000);
            return;
        }
        if (streamerPlayInfoView.getStatus() != StreamStatus.ON_AIR) {
            Logger.i(BroadcastStreamController.TAG, "updatePlayInfoView detail.getStatus():" + streamerPlayInfoView.getStatus());
            // A FINISHED status falls out of both branches, so nothing is scheduled and no UI is
            // touched.
            if (streamerPlayInfoView.getStatus() != StreamStatus.FINISHED) {
                // The int cast applies to Math.max before the multiplication, so a retry period of
                // 0 still gives 1 * 1000 = 1000, and a period of 4 gives 4000.
                BroadcastStreamController.access$19300(this.parent.controller, (int)Math.max(1L, streamerPlayInfoView.getRetryPeriodSec()) * 1000);
                return;
            }
        }
        else {
            // playInfo has to be set before any of the code below reads it; the poll listeners
            // also ignore their results while it is null.
            this.parent.controller.playInfo = streamerPlayInfoView;
            final ServerTime timeInfo = this.parent.controller.playInfo.getTimeInfo();
            // The offset is local time minus server time: local 10500 and server 10000 give 500,
            // which the poll listeners pass to statusFragment.updateContents.
            this.parent.controller.timeOffset = System.currentTimeMillis() - timeInfo.getCurrentTime();
            final String title = streamerPlayInfoView.getStream().getTitle();
            // The share URL is requested only when the controller is stopped, RTMP has not started
            // and the policy is PUBLIC. This test reads accessPolicy as it stood before this
            // response, since it is replaced from the stream only further down.
            if (this.parent.controller.isStopped && !this.parent.controller.isRtmpStarted && this.parent.controller.accessPolicy == AccessPolicy.PUBLIC) {
                StreamService.getShareUrl2(this.parent.controller.playInfo.getStream().getStreamId(), new StreamShareUrlCallback(this, this.parent.controller.activity));
            }
            this.parent.controller.chatFragment.setPlayInfoView(this.parent.controller.playInfo);
            this.parent.controller.activity.activeLogger.downloadBasePath = this.parent.controller.playInfo.getDownloadBasePath();
            Logger.i(BroadcastStreamController.TAG, "updatePlayInfoView streamId(" + this.parent.streamId + ")title(" + title + ")");
            final BroadCastingMainActivity activity = this.parent.controller.activity;
            final String pkMatchId = this.parent.controller.playInfo.getPkMatchId();
            // PK info is initialised only when the stream has a match id; later polls update it
            // through updatePkInfo.
            if (pkMatchId != null) {
                activity.pkManager.initPkInfo(pkMatchId, activity.getCurrentStreamId());
            }
            // chatFragment already holds the play info by the time the chat session is
            // initialised.
            this.parent.controller.initChatSession();
            final BroadcastStreamController controller = this.parent.controller;
            final AccessPolicy accessPolicy = this.parent.controller.playInfo.getStream().getAccessPolicy();
            controller.accessPolicy = accessPolicy;
            // statusFragment and menuFragment may be null at this point, so each update is
            // guarded; PK is enabled only for PUBLIC streams.
            if (controller.statusFragment != null) {
                controller.statusFragment.updateAccessPolicy(accessPolicy);
            }
            if (controller.menuFragment != null) {
                controller.menuFragment.enablePk(accessPolicy == AccessPolicy.PUBLIC);
            }
            // Follow state and the channel view are applied only when the response includes the
            // channel.
            if (streamerPlayInfoView.getChannelWithFollowing() != null) {
                final boolean following = streamerPlayInfoView.getChannelWithFollowing().isFollowing();
                if (controller.statusFragment != null) {
                    controller.statusFragment.updateChannelFollowState(following);
                }
                this.parent.controller.activity.setChannelView(streamerPlayInfoView.getChannelWithFollowing().getChannel());
            }
            final BroadCastingMainActivity activity2 = this.parent.controller.activity;
            // Pages are added in a fixed order, the pledge first and then the ranking event, and
            // each page added also logs its page view.
            final ArrayList<Object> list = new ArrayList<Object>();
            final PledgeInfoView pledgeInfo = activity2.getPledgeInfo();
            if (pledgeInfo != null) {
                list.add(pledgeInfo);
                LineCastApp.getEventTracker().logPage("OnAir Recorder - Mission");
            }
            // The ranking event is read through activity2.broadcastController.playInfo rather than
            // through this callback's controller.
            if (activity2.broadcastController.playInfo != null && activity2.broadcastController.playInfo.getRankingEvent() != null) {
                list.add(activity2.broadcastController.playInfo.getRankingEvent());
                LineCastApp.getEventTracker().logPage("OnAir Recorder - Event");
            }
            activity2.pagerAdapter.setItems(list);
            Logger.i(BroadCastingMainActivity.TAG, "pnrViewPagerAdapter.getCount():" + activity2.pagerAdapter.getCount());
            // The page indicator is only shown when there is more than one page
            activity2.iconPageIndicator.setVisibility(activity2.pagerAdapter.getCount() > 1 ? 0 : 4);
            activity2.iconPageIndicator.setViewPager(activity2.iconViewPager);
            // The overlay is shown as soon as any page exists, while the indicator above needs at
            // least two.
            activity2.setPollOverlayVisible(list.size() > 0);
        }
    }
    
    @Override
    public final void handleUnhandledError(final Throwable t) {
        // A cancelled controller ignores errors entirely, so neither a retry nor a resume follows.
        if (this.parent.controller.isCancelled) {
            return;
        }
        // countdownSec serves as the attempt counter and is also sent with loadPlayInfo. Starting
        // from 0, three errors each retry with 1000, and the fourth calls resumeProcess.
        if (this.parent.controller.countdownSec < 3) {
            ++this.parent.controller.countdownSec;
            BroadcastStreamController.access$19300(this.parent.controller, 1000);
            return;
        }
        Logger.i(BroadcastStreamController.TAG, "updatePlayInfoView(onErrorResponse())");
        BroadcastStreamController.resumeProcess(this.parent.controller);
    }
}
