/*
 * Handles the guest-stream play-info response for the broadcasting activity and makes guest slots
 * match it. It first sets the guest call mode. It then releases controllers whose user is no
 * longer listed for their slot. Next it starts or refreshes each listed player and starts the
 * sub-stream broadcast. Finally it shows each pending invitation with a timer. All state it
 * touches lives on the activity: viewModel, guestCallManager and broadcastController. A forbidden
 * response resets every guest controller.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.yuki.live.android.ChannelService;
import android.app.Activity;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitingUserView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SubStreamPlayerView;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;

final class GuestPlayInfoCallback extends LifecycleObservedApiSubscriber {
    final BroadCastingMainActivity activity;

    GuestPlayInfoCallback(BroadCastingMainActivity activity, Activity hostActivity) {
        // The host activity goes to the base subscriber, which ties delivery to that activity's
        // lifecycle.
        super(hostActivity);
        this.activity = activity;
    }

    @Override
    public final void onResult(Object obj) {
        // The result is treated as a GuestStreamPlayInfoView; a null result leaves all guest state
        // unchanged.
        ResultContainer resultContainer = (ResultContainer) obj;
        if (resultContainer.getResult() != null) {
            // Without a recorder, the mode falls back to STANDARD.
            this.activity.viewModel.guestCallMode.setGuestCallMode(((GuestStreamPlayInfoView) resultContainer.getResult()).getRecorder() != null ? ((GuestStreamPlayInfoView) resultContainer.getResult()).getRecorder().getViewMode() : GuestCallModeType.STANDARD);
            // Release controllers whose user is no longer in the player list for their slot
            for (int i = 0; i < this.activity.guestCallManager.controllers.length; i++) {
                CollaboViewController guestCallController = this.activity.guestCallManager.controllers[i];
                if (guestCallController != null && guestCallController.user != null) {
                    boolean isInGuestCallList = false;
                    for (SubStreamPlayerView player : ((GuestStreamPlayInfoView) resultContainer.getResult()).getPlayerList()) {
                        // Controller index i maps to slot i % 2 + 1, so index 0 means slot 1 and
                        // index 1 means slot 2. The user ids must match, ignoring case.
                        if (player.getSlotId() == i % 2 + 1 && guestCallController.user.getId().compareToIgnoreCase(player.getStreamer().getId()) == 0) {
                            isInGuestCallList = true;
                        }
                    }
                    if (!isInGuestCallList) {
                        Logger.log("collaboViewControllerPool.dealloc " + guestCallController.channelId);
                        this.activity.guestCallManager.release(guestCallController);
                    }
                }
            }
            if (((GuestStreamPlayInfoView) resultContainer.getResult()).getPlayerList().size() > 0) {
                for (SubStreamPlayerView player2 : ((GuestStreamPlayInfoView) resultContainer.getResult()).getPlayerList()) {
                    // Slot ids are 1-based; slot 1 uses controllers[0].
                    CollaboViewController collaboViewController = this.activity.guestCallManager.controllers[player2.getSlotId() - 1];
                    // A controller is reacquired when it is missing, has a negative channelId, or
                    // plays a different URL. Otherwise only its profile and VIP image are
                    // refreshed.
                    if (collaboViewController == null || collaboViewController.channelId < 0 || !player2.getRtmpPlayUrl().equals(ChannelService.instance().getChannelUrl(collaboViewController.channelId))) {
                        collaboViewController = this.activity.guestCallManager.acquire(player2.getSlotId() - 1);
                        collaboViewController.show(player2.getStreamer(), false, true);
                        BroadCastingMainActivity.addActiveViewer(this.activity, player2.getStreamer());
                        // A player not ON_AIR shows loading. An ON_AIR player starts receiving,
                        // and a negative channel key leaves the controller unattached.
                        if (player2.getStatus() != StreamStatus.ON_AIR) {
                            collaboViewController.showLoading();
                        } else {
                            int channelKey = this.activity.broadcastController.startChannelReceiving("onRtmpSendingStarted", player2.getRtmpPlayUrl());
                            Logger.log("startChannelReceiving channelKey " + channelKey + ", url" + player2.getRtmpPlayUrl());
                            if (channelKey >= 0) {
                                GuestCallModeType type = GuestCallModeType.EXPANDED;
                                ((LiveData) this.activity.viewModel.guestCallMode.guestCallModeLiveData).getValue();
                                collaboViewController.attach(this.activity.broadcastController.liveService, channelKey, this.activity.guestCallCallback, player2.getStreamer());
                            }
                        }
                    } else {
                        collaboViewController.bindProfile(player2.getStreamer());
                        collaboViewController.updateVipImage(player2.getStreamer());
                    }
                }
                // The recorder is set before startSubStreamBroadcast, which happens only when at
                // least one player is listed.
                this.activity.broadcastController.subStreamRecorder = ((GuestStreamPlayInfoView) resultContainer.getResult()).getRecorder();
                this.activity.broadcastController.startSubStreamBroadcast();
                this.activity.setGuestAreaVisible(View.VISIBLE);
            }
            if (((GuestStreamPlayInfoView) resultContainer.getResult()).getInvitingList().size() > 0) {
                for (GuestStreamInvitingUserView invite : ((GuestStreamPlayInfoView) resultContainer.getResult()).getInvitingList()) {
                    // Each invitation takes the controller for its 1-based slot and registers the
                    // viewer as active. It also starts an invitation timer for that invitation.
                    this.activity.guestCallManager.acquire(invite.getSlotId() - 1).show(invite.getViewer(), false, true);
                    BroadCastingMainActivity.addActiveViewer(this.activity, invite.getViewer());
                    BroadCastingMainActivity.startInvitationTimer(this.activity, invite);
                }
                this.activity.setGuestAreaVisible(View.VISIBLE);
            }
        }
    }

    @Override
    public final boolean onForbidden(HeaderResponse headerResponse) {
        // On a forbidden response every guest controller is reset; true is the value returned to
        // the base subscriber.
        this.activity.guestCallManager.resetAll();
        return true;
    }
}
