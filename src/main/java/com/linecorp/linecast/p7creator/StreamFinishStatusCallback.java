/*
 * Handles a stream-status response and chooses between ending and resuming. A FINISHED status with
 * ban info shows the blocked dialog, whose finish action closes the activity, and FINISHED without
 * ban info calls endStream2. Any other status, a server error or an unhandled error all lead to
 * resumeProcess.
 */
package com.linecorp.linecast.p7creator;

import android.app.Activity;

import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;

final class StreamFinishStatusCallback extends LifecycleObservedApiSubscriber
{
    final BroadcastStreamController controller;
    
    StreamFinishStatusCallback(final BroadcastStreamController controller, final Activity activity) {
        super(activity);
        this.controller = controller;
    }
    
    @Override
    public final void onResult(final Object resultContainer) {
        final OnAirStatusView onAirStatusView = (OnAirStatusView)((ResultContainer)resultContainer).getResult();
        if (onAirStatusView.getStatus() == StreamStatus.FINISHED) {
            final StreamerBannedView bannedInfo = onAirStatusView.getBannedInfo();
            // With ban info present, endStream2 is not called; ending the stream is left to the
            // dialog's finish action.
            if (bannedInfo != null) {
                BroadcastingView.BlockedDialogHelper.showBlockedDialog(this.controller.activity, bannedInfo.getReason(), bannedInfo.getEndTime(), new BlockedDialogFinishAction(this));
                return;
            }
            this.controller.endStream2();
            return;
        }
        // Any status other than FINISHED resumes instead of ending.
        BroadcastStreamController.resumeProcess(this.controller);
    }
    
    @Override
    public final boolean onServerError(final ApiException ex) {
        BroadcastStreamController.resumeProcess(this.controller);
        // True is returned only after resumeProcess has run, and handleUnhandledError treats the
        // remaining failures the same way.
        return true;
    }
    
    @Override
    public final void handleUnhandledError(final Throwable t) {
        BroadcastStreamController.resumeProcess(this.controller);
    }
}
