/*
 * Handles the result of a request to change the following alert setting and keeps the enabled
 * value that was requested. On success it copies that value into followAlertEnabled. On failure it
 * logs the throwable with its message and shows a generic error, leaving the field unchanged.
 */
package com.linecorp.linecast.ui.streamerpage;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.FragmentApiCallback;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

final class StreamerPageEndFragment$7 extends FragmentApiCallback {
    final StreamerPageEndFragment fragment;
    final boolean val$enabled;

    StreamerPageEndFragment$7(StreamerPageEndFragment streamerpageendfragment, Fragment fragment1, boolean flag) {
        super(fragment1);
        fragment = streamerpageendfragment;
        val$enabled = flag;
    }

    @Override
    public final void onError(Throwable throwable) {
        AppLogger.error(throwable, (new StringBuilder()).append("Failed to update following alert setting: ").append(throwable.getMessage()).toString());
        DialogHelper.showMessage(R.string.common_error_unknown);
    }

    @Override
    public final void onSuccess(Object obj) {
        AppLogger.debug("Success update following alert setting ");
        // The field changes only after success is reported, so a failed request leaves it at its
        // previous value.
        fragment.followAlertEnabled = val$enabled;
    }
}
