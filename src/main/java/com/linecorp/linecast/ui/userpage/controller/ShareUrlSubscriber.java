/*
 * Receives the share-URL response for MyOptionMenuController. On success it shares the user's
 * channel using the controller's stored name and the returned URL. On an unhandled error it shows
 * a message mapped from the error. Either way it enables the share button that share() disabled.
 */
package com.linecorp.linecast.ui.userpage.controller;

import android.app.Activity;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.util.ShareUtils;

final class ShareUrlSubscriber extends LifecycleObservedApiSubscriber<ResultContainer<ShareUrl>> {
    final MyOptionMenuController controller;

    ShareUrlSubscriber(MyOptionMenuController myOptionMenuController, Activity activity) {
        super(activity);
        this.controller = myOptionMenuController;
    }

    @Override
    public final void onResult(ResultContainer<ShareUrl> result) {
        // The name is read from the controller when the result arrives, so it is the name from the
        // latest setTitle call.
        ShareUtils.shareChannel(getContext(), this.controller.userName, result.getResult().getUrl());
        enableShareView();
    }

    private void enableShareView() {
        if (this.controller.shareView != null) {
            this.controller.shareView.setEnabled(true);
        }
    }

    /**
     * Errors show a mapped message and still re-enable the button, so a failed request does not
     * leave sharing disabled.
     */
    @Override
    public final void handleUnhandledError(Throwable t) {
        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(t), 0);
        enableShareView();
    }
}
