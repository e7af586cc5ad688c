/*
 * Facebook sign-in for the login screen and for linking a Facebook account in the account
 * settings. The Facebook login SDK is not part of this build (its stand-in never signs anyone in),
 * so no Facebook session can be obtained: the attempt logs Facebook out again and finishes with
 * RESULT_FIRST_USER, which the callers treat as a failed login.
 */
package com.linecorp.linecast.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.sns.SnsUtil;

public class FaceBookLoginActivity extends SnsLoginActivity {

    public static Intent createIntent(Context context) {
        return SnsLoginActivity.createIntent(context, false, FaceBookLoginActivity.class);
    }

    public static Intent createIntent(Context context, boolean preventRestart) {
        return SnsLoginActivity.createIntent(context, preventRestart, FaceBookLoginActivity.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        if (AccessToken.getCurrentAccessToken() == null) {
            Logger.warn("no facebook session");
            SnsUtil.logout(SnsType.FACEBOOK);
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }
}
