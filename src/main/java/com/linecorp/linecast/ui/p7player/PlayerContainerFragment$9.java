/*
 * Handles the reply to a request for a shareable link. On success it keeps the returned UrlView on
 * the fragment and opens sharing with the stored title, the stored message and that URL. On
 * failure it only logs the error.
 */
package com.linecorp.linecast.ui.p7player;

import android.app.Activity;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UrlView;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.util.ShareHelper;

final class PlayerContainerFragment$9 extends ApiCallback3 {
    final PlayerContainerFragment fragment;
    final String message;
    final String title;

    PlayerContainerFragment$9(PlayerContainerFragment playerContainerFragment, Activity activity, String title, String message) {
        super(activity);
        this.fragment = playerContainerFragment;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void onSuccess(Object object) {
        // The payload is cast to a ResultContainer whose result is a UrlView, and any other type
        // throws ClassCastException here. The value is stored on the fragment before the share
        // call, so urlInfo keeps the last link that was fetched.
        fragment.urlInfo = (UrlView) ((ResultContainer) object).getResult();
        ShareHelper.share(getActivity(), this.title, this.message, fragment.urlInfo.getUrl());
    }

    @Override
    public final void onError(Throwable e) {
        AppLogger.error(e, "faild share..");
    }
}
