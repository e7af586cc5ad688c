/*
 * Handles the server reply to a gender update sent by requestGenderUpdate. On success it writes
 * the chosen gender's label and cached value into the fragment. On failure it shows an error toast
 * and leaves both unchanged.
 */
package com.linecorp.linecast.ui.setting.profile;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.enums.Gender;
import com.linecorp.linecast.network.error.ErrorMessages;

final class ProfileEditFragment$5 extends ApiCallback3<Void> {
    final ProfileEditFragment fragment;
    final Gender gender;

    /**
     * host goes to ApiCallback3, while editFragment is the target of the updates.
     * requestGenderUpdate passes the same fragment for both.
     */
    ProfileEditFragment$5(ProfileEditFragment editFragment, Fragment host, Gender gender) {
        super(host);
        this.fragment = editFragment;
        this.gender = gender;
    }

    @Override
    public final void onSuccess(Void aVoid) {
        fragment.genderView.setText(ProfileEditFragment.genderText(fragment, gender));
        // userProfile is non-null here because onGenderClick returns before sending when the
        // profile is not loaded.
        fragment.userProfile.getUser().setGender(gender);
    }

    @Override
    public final void onFailure(Throwable t) {
        LineCastApp.getConfig().showRes(ErrorMessages.stringResForError(t), 0);
    }
}
