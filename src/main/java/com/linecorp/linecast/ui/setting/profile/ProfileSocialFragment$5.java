/*
 * Receives the outcome of the unlink request started by ProfileSocialFragment$3, and both paths
 * hide the progress bar that $3 showed.
 */
package com.linecorp.linecast.ui.setting.profile;

import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

import rx.Subscriber;

final class ProfileSocialFragment$5 extends Subscriber<Object> {
    final ProfileSocialFragment fragment;
    final SnsType linkType;

    ProfileSocialFragment$5(ProfileSocialFragment fragment, SnsType snsType) {
        this.fragment = fragment;
        this.linkType = snsType;
    }

    @Override
    public final void onCompleted() {
    }

    @Override
    public final void onError(Throwable e) {
        // A failure leaves the switch and the stored link URL as they were.
        DialogHelper.showToast(this.fragment.getString(R.string.liveglobal_socialmedia_toast_unabletolinkaccount));
        this.fragment.progress.setVisibility(8);
    }

    @Override
    public final void onNext(Object obj) {
        // Success marks the type unlinked with a null name. This clears the info text, shows the
        // greyed icon and posts a SocialLinkEvent.
        this.fragment.setSnsConnected(this.linkType.toString(), false, null);
        DialogHelper.showToast(this.fragment.getString(R.string.liveglobal_socialmedia_toast_accountunlinked));
        this.fragment.progress.setVisibility(8);
    }
}
