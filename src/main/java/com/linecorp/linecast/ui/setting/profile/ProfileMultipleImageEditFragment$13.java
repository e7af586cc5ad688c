/*
 * Handles the reply to a request for the user's profile images. On success it stores the first
 * returned image's URL and oid in the app settings and hands the whole result to the listener. On
 * failure it shows a confirm dialog whose cancel action reports onFailed to the listener.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.app.Activity;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserProfileImageInfos;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

import java.util.List;

final class ProfileMultipleImageEditFragment$13 extends ApiCallback3 {
    final ProfileMultipleImageEditFragment.ProfileImageListener listener;
    final Activity hostActivity;
    final List images;

    ProfileMultipleImageEditFragment$13(Activity activity, ProfileMultipleImageEditFragment.ProfileImageListener profileImageListener, Activity activity2, List list) {
        // The first activity goes to ApiCallback3, and the second is kept to build the error
        // dialog and look up its text.
        super(activity);
        this.listener = profileImageListener;
        this.hostActivity = activity2;
        this.images = list;
    }

    @Override
    public final void onSuccess(Object _result) {
        final ResultContainer<UserProfileImageInfos> result = (ResultContainer) _result;
        List galleryPhotoResults = result.getResult() == null ? null : ((UserProfileImageInfos) result.getResult()).getProfileImageInfos();
        // A null or empty image list leaves the stored profile image as it was, but the listener
        // below is still called.
        if (!(galleryPhotoResults == null || galleryPhotoResults.isEmpty())) {
            // The first image is the main profile image
            ObsInfo firstPhoto = (ObsInfo) galleryPhotoResults.get(0);
            AppLogger.debug("ProfileMultipleImageEditFragment", "main image:" + firstPhoto.getImageUrl());
            LineCastApp.getSession().setProfileImageUrl(firstPhoto.getImageUrl());
            LineCastApp.getSession().setMainObsOid(firstPhoto.getOid());
        }
        // The listener is optional, and a null result skips it even when settings were not
        // touched.
        if (this.listener != null && result.getResult() != null) {
            this.listener.onLoaded((UserProfileImageInfos) result.getResult());
        }
    }

    @Override
    public final void onError(Throwable e) {
        // The base callback's own handling runs before the dialog is shown.
        super.onError(e);
        // The positive action comes from ProfileMultipleImageEditFragment$13$1 built with this
        // callback. Only the cancel action reaches onFailed, and only when a listener was given.
        DialogHelper.showConfirmDialog(this.hostActivity, this.hostActivity.getString(R.string.liveglobal_profilephotos_popupdesc_unabletodragphoto), new ProfileMultipleImageEditFragment$13$1(this), new DialogAction(R.string.common_cancel) {
            @Override
            public final void run() {
                if (ProfileMultipleImageEditFragment$13.this.listener != null) {
                    ProfileMultipleImageEditFragment$13.this.listener.onFailed();
                }
            }
        });
    }
}
