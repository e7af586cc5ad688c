/*
 * Opens the share flow once the server returns a share URL. It uses the streamer's name and the
 * stream title from the player's current play info. Errors are ignored, so a failed lookup shows
 * nothing.
 */
package com.linecorp.linecast.ui.p7player;

import android.app.Activity;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.util.ShareHelper;

final class ShareUrlCallback extends ApiCallback3<ResultContainer<ShareUrl>> {
    final PlayerFragment playerFragment;

    ShareUrlCallback(PlayerFragment playerFragment, Activity caller) {
        super(caller);
        this.playerFragment = playerFragment;
    }

    @Override
    public void onError(Throwable throwable) {
        // ignore
    }

    @Override
    public void onSuccess(ResultContainer<ShareUrl> reply) {
        // This expects playInfo, its stream and the streamer to be loaded by the time the reply
        // arrives.
        String nick = playerFragment.playInfo.getStream().getStreamer().getName();
        String title = playerFragment.playInfo.getStream().getTitle();
        ShareHelper.share(getContext(), nick, title, reply.getResult().getUrl());
    }
}
