/*
 * Handles the play info returned for one guest slot. On success it sets the guest call mode from
 * the recorder's view mode, or STANDARD when there is no recorder, then looks among the on-air
 * players for this slot's guest. If that guest's RTMP URL differs from the URL the channel service
 * holds for this channel index, it finds the channel holding that URL and attaches the collabo
 * view there. The VIP image is refreshed either way.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.yuki.live.android.ChannelService;
import android.app.Activity;

import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SubStreamPlayerView;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;

final class GuestSlotPlayInfoCallback extends LifecycleObservedApiSubscriber<ResultContainer<GuestStreamPlayInfoView>> {
	final BroadCastingMainActivity activity;
	final CollaboViewController collaboViewController;
	final int channelIndex;
	GuestSlotPlayInfoCallback(BroadCastingMainActivity activity, Activity acty, CollaboViewController collaboViewController, int channelIndex) {
		super(acty);
		this.activity = activity;
		this.collaboViewController = collaboViewController;
		this.channelIndex = channelIndex;
	}
	@Override
	public final void onResult(ResultContainer<GuestStreamPlayInfoView> obj) {
		if (obj.getResult() != null) {
			activity.viewModel.guestCallMode.setGuestCallMode(obj.getResult().getRecorder() != null ? obj.getResult().getRecorder().getViewMode() : GuestCallModeType.STANDARD);
			if(obj.getResult().getPlayerList().size() > 0){
				for (SubStreamPlayerView playerView : obj.getResult().getPlayerList()) {
					// The streamer id match ignores case, and players that are not ON_AIR are
					// skipped, so an off-air guest leaves the view as it is.
					if(playerView.getStreamer().getId().equalsIgnoreCase(collaboViewController.user.getId()) && playerView.getStatus() == StreamStatus.ON_AIR){
						if(!playerView.getRtmpPlayUrl().equals(ChannelService.instance().getChannelUrl(channelIndex))){
							int findChannel = ChannelService.instance().getChannelKey(playerView.getRtmpPlayUrl());
							// getChannelKey yields -1 when no channel holds that URL; the view
							// then stays on its current channel but still gets the VIP image
							// update below.
							if(findChannel != -1){
								activity.viewModel.guestCallMode.guestCallModeLiveData.getValue();
								collaboViewController.attach(activity.broadcastController.liveService, findChannel, activity.guestCallCallback, playerView.getStreamer());
							}
						}
						collaboViewController.updateVipImage(playerView.getStreamer());
					}
				}
			}
		}
	}
}
