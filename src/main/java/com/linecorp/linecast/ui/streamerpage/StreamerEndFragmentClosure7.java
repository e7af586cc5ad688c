/*
 * A lifecycle-aware API callback for updating the following alert setting. On success it copies
 * the requested value into the fragment's livePushEnabled; on failure it logs the error, shows a
 * generic error message and leaves livePushEnabled unchanged.
 */
package com.linecorp.linecast.ui.streamerpage;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.LifecycleApiCallback;
import com.linecorp.linecast.logging.AppLog;
import com.linecorp.linecast.ui.common.ViewVisibility;
import com.linecorp.live.R;

final class StreamerEndFragmentClosure7 extends LifecycleApiCallback {
    final StreamerEndFragment fragment;
    final boolean alertEnabled;

    StreamerEndFragmentClosure7(StreamerEndFragment streamerEndFragment, Fragment fragment, boolean enabled) {
        super(fragment);
        this.fragment = streamerEndFragment;
        this.alertEnabled = enabled;
    }

    @Override
    public final void onSuccessWithValidLifecycle(Object obj) {
        AppLog.debug("Success update following alert setting ");
        // The flag changes only after the request succeeds, and it stores the value that was
        // requested, not anything read from the response.
        this.fragment.livePushEnabled = this.alertEnabled;
    }

    @Override
    protected final void onFailureWithValidLifecycle(Throwable th) {
        AppLog.error(th, "Failed to update following alert setting: " + th.getMessage());
        ViewVisibility.showMessage(R.string.common_error_unknown);
    }
}
