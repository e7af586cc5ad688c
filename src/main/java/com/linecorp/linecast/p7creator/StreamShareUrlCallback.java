/*
 * Receives the share URL that PlayInfoCallback requests for a public stream. If the controller is
 * still stopped, it posts a Twitter message built from the streamer name, title and URL through
 * the player manager. Both the success and error paths check isStopped again when the response
 * arrives, since the state may change while the request is in flight.
 */
package com.linecorp.linecast.p7creator;

import android.app.Activity;
import android.text.TextUtils;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

final class StreamShareUrlCallback extends LifecycleObservedApiSubscriber
{
    final PlayInfoCallback parent;
    
    StreamShareUrlCallback(final PlayInfoCallback parent, final Activity activity) {
        super(activity);
        this.parent = parent;
    }
    
    @Override
    public final void onResult(final Object resultContainer) {
        final String url = ((ShareUrl)((ResultContainer)resultContainer).getResult()).getUrl();
        // An empty or null URL is logged and dropped, so no tweet is attempted.
        if (TextUtils.isEmpty((CharSequence)url)) {
            Logger.e("Empty share-url");
            return;
        }
        if (this.parent.parent.controller.isStopped) {
            // wrapLtr is applied to the streamer name only, before it is placed with the title and
            // URL into player_share_description.
            LineCastApp.getPlayerManager().tweet(SnsType.TWITTER, this.parent.parent.controller.activity.getString(R.string.player_share_description, new Object[] { ViewLayoutUtils.wrapLtr(this.parent.parent.controller.playInfo.getStream().getStreamer().getName()), this.parent.parent.controller.playInfo.getStream().getTitle(), url }));
        }
    }
    
    @Override
    public final void handleUnhandledError(final Throwable t) {
        // The failure toast appears only while the controller is still stopped, and otherwise the
        // error passes silently.
        if (this.parent.parent.controller.isStopped) {
            UiUtil.showCenterToastResource(R.string.liveglobal_stream_toast_unabletotweet);
        }
    }
}
