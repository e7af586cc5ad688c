/*
 * Confirm action of the unlink dialog. It shows the progress bar and sends a delete request
 * carrying the chosen account's type name. The reply is handled by ProfileSocialFragment$5 for the
 * same fragment and type.
 */
package com.linecorp.linecast.ui.setting.profile;

import com.linecorp.linecast.apiclient.p7model.DeleteSnsUserProfileRequest;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.ui.common.DialogAction;

final class ProfileSocialFragment$3 extends DialogAction {
    final ProfileSocialFragment fragment;
    final SnsType linkType;

    ProfileSocialFragment$3(ProfileSocialFragment fragment, String label, SnsType snsType) {
        super(label);
        this.fragment = fragment;
        this.linkType = snsType;
    }

    @Override
    public final void run() {
        this.fragment.progress.setVisibility(0);
        P7UserService.deleteSnsProfile2(new DeleteSnsUserProfileRequest(this.linkType.toString()), new ProfileSocialFragment$5(this.fragment, this.linkType));
    }
}
