/*
 * Instagram sign-in for linking an Instagram profile in the social profile settings. The build has
 * no Instagram sign-in client (a sign-in service), so no Instagram token can be obtained: the
 * activity finishes with RESULT_FIRST_USER, which ProfileSocialFragment reports as a failed link.
 * With a token, fetchSnsProfileName would return the Instagram name under
 * ProfileSocialFragment.USERNAME.
 */
package com.linecorp.linecast.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.linecorp.linecast.logging.Logger;

public class InstagramLoginActivity extends SnsLoginActivity {

    public static Intent createIntent(Context context) {
        return SnsLoginActivity.createIntent(context, false, InstagramLoginActivity.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Logger.warn("no instagram sign-in available");
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }
}
