/*
 * Handles a stream-status response on the resume path. A FINISHED status shows an informational
 * dialog whose second callback, ResumeStreamFinishedAction, stops the stream; any other status
 * reconnects RTMP through connectRtmp2. On an error it posts ResumeStatusErrorAction, which runs
 * resumeProcess again.
 */
package com.linecorp.linecast.p7creator;

import android.app.Activity;
import android.content.Context;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

final class ResumeStatusCallback extends LifecycleObservedApiSubscriber
{
    final BroadcastStreamController controller;
    
    ResumeStatusCallback(final BroadcastStreamController controller, final Activity activity) {
        super(activity);
        this.controller = controller;
    }
    
    @Override
    public final void onResult(final Object resultContainer) {
        // Only FINISHED stops the stream here; every other status, not just ON_AIR, goes on to
        // connectRtmp2.
        if (((OnAirStatusView)((ResultContainer)resultContainer).getResult()).getStatus() == StreamStatus.FINISHED) {
            UiUtil.showInformWithCallbacks((Context)this.controller.activity, this.controller.activity.getString(R.string.recording_error_suspend_morethan5min), (Runnable)null, (Runnable)new ResumeStreamFinishedAction(this));
            return;
        }
        this.controller.connectRtmp2();
    }
    
    @Override
    public final void handleUnhandledError(final Throwable t) {
        // The retry is posted to run 100L later through handler.postDelayed instead of calling
        // resumeProcess inline from the error callback.
        this.controller.handler.postDelayed((Runnable)new ResumeStatusErrorAction(this), 100L);
    }
}
