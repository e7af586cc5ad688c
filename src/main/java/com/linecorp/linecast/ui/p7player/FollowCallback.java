/*
 * Handles the reply to following a channel. Success posts a follow event for the channel id and
 * hides the header's follow button. An already-exists reply also hides the button, since the
 * channel is already followed. Network errors log a warning and show the fragment's network
 * dialog, while other API errors show the server message in a dialog. Each override returns true
 * to mark the case as handled.
 */
package com.linecorp.linecast.ui.p7player;

import android.app.Activity;

import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.ui.common.DialogHelper;

import org.greenrobot.eventbus.EventBus;

final class FollowCallback extends ApiCallback3<Object> {
    final PlayerFragment playerFragment;
    final String channelId;

    FollowCallback(PlayerFragment playerFragment, final Activity caller, String channelId) {
        super(caller);
        this.playerFragment = playerFragment;
        this.channelId = channelId;
    }

    @Override
    public void onSuccess(Object result) {
        EventBus.getDefault().postSticky(new FollowStatusEvent(channelId, true, true));
        playerFragment.headerController.setChannelFollowVisible(false);
    }

    @Override
    public boolean onAlreadyExists() {
        playerFragment.headerController.setChannelFollowVisible(false);
        return true;
    }

    @Override
    public boolean onNetworkError(ApiError2 networkError) {
        AppLogger.warn(playerFragment.logTag, "onClickFollow::onNetworkError");
        playerFragment.showNetworkErrorDialog();
        return true;
    }

    @Override
    public boolean onApiError(ApiError apiError) {
        DialogHelper.showDialog(getContext(), apiError.getMessage());
        return true;
    }
}
