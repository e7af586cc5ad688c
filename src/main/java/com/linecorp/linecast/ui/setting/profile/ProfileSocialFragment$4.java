/*
 * Cancel action of the unlink dialog. It only restores the content pane, leaving the switch and
 * the link state unchanged.
 */
package com.linecorp.linecast.ui.setting.profile;

import com.linecorp.linecast.ui.common.DialogAction;

final class ProfileSocialFragment$4 extends DialogAction {
    final ProfileSocialFragment fragment;

    ProfileSocialFragment$4(ProfileSocialFragment fragment, String label) {
        super(label);
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.showContent();
    }
}
