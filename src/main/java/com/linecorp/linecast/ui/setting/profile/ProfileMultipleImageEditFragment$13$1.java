/*
 * Retry action for updateProfileImages' failure dialog. It keeps the activity, list and listener
 * and calls updateProfileImages again with the same values, so every failure shows a fresh dialog
 * until the request succeeds or the user cancels.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.app.Activity;

import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.live.R;

import java.util.List;

final class ProfileMultipleImageEditFragment$13$1 extends DialogAction {
    private final Activity activity;
    private final List<ObsInfo> obsInfos;
    private final ProfileMultipleImageEditFragment.ProfileImageListener listener;

    ProfileMultipleImageEditFragment$13$1(Activity activity,
            List<ObsInfo> obsInfos,
            ProfileMultipleImageEditFragment.ProfileImageListener listener) {
        // Labelled with the common retry string.
        super(R.string.common_retry);
        this.activity = activity;
        this.obsInfos = obsInfos;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ProfileMultipleImageEditFragment.updateProfileImages(this.activity,
                this.obsInfos,
                this.listener);
    }
}
