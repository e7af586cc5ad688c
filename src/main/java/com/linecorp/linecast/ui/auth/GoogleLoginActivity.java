/*
 * Google sign-in for the login screen and for linking a Google account in the account settings.
 * It asks the play-services sign-in screen for a server auth code, then hands that code to the
 * base class: a first login authenticates with it, a signed-in user links it to the account.
 * A cancelled or failed sign-in finishes with RESULT_FIRST_USER.
 */
package com.linecorp.linecast.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.linecorp.linecast.apiclient.p7model.SnsAuthRequest;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.DeviceUtils2;
import com.linecorp.live.R;

/**
 * Implements OnConnectionFailedListener because enableAutoManage(this, this) in onCreate takes
 * this activity as the listener for connection failures it cannot resolve itself.
 */
public class GoogleLoginActivity extends SnsLoginActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the sign-in screen. onActivityResult handles only this code and leaves
     * every other code to the base class.
     */
    private static final int REQUEST_SIGN_IN = 1;

    /**
     * Built in onCreate. enableAutoManage ties its connect and disconnect to this activity's
     * lifecycle, so nothing here connects or disconnects it by hand.
     */
    private GoogleApiClient googleApiClient;

    public static Intent createIntent(Context context) {
        return SnsLoginActivity.createIntent(context, false, GoogleLoginActivity.class);
    }

    public static Intent createIntent(Context context, boolean preventRestart) {
        return SnsLoginActivity.createIntent(context, preventRestart, GoogleLoginActivity.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default sign-in plus email and a server auth code for the server client id in resources.
        // That auth code, not an ID token, becomes the token sent in SnsAuthRequest below.
        GoogleSignInOptions googleSignInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestServerAuthCode(getString(R.string.server_client_id))
                        .build();

        // The client is built on every onCreate, re-creation included, so it exists again when a
        // sign-in result arrives after the activity was re-created.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        // The sign-in screen is launched only on first creation. On re-creation the screen is
        // already open and its result still comes back, so a second launch would stack another
        // one.
        if (savedInstanceState == null) {
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), REQUEST_SIGN_IN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }

        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // A cancel, a failed status, or a result with no account all end the same way: a logged
        // warning, then RESULT_FIRST_USER and finish().
        if (result == null || !result.isSuccess() || result.getSignInAccount() == null) {
            Logger.warn("google sign-in failed");
            setResult(RESULT_FIRST_USER);
            finish();
            return;
        }

        String token = result.getSignInAccount().getServerAuthCode();
        // A null or empty auth code also counts as a failure and finishes with RESULT_FIRST_USER,
        // without a log line.
        if (TextUtils.isEmpty(token)) {
            setResult(RESULT_FIRST_USER);
            finish();
            return;
        }

        // On INITIAL_LOGIN the request also carries the SIM operator and the Android ID hash. On
        // ADD_SNS_CONNECTION it passes null for both and goes through connectSnsAccount instead of
        // authenticate.
        switch (getLoginMode()) {
            case INITIAL_LOGIN:
                authenticate(new SnsAuthRequest(token, null, SnsType.GOOGLE,
                        DeviceUtils2.getSimOperator(this), DeviceUtils2.getAndroidIdHash(this)));
                break;
            case ADD_SNS_CONNECTION:
                connectSnsAccount(SnsType.GOOGLE, new SnsAuthRequest(token, null, SnsType.GOOGLE, null, null));
                break;
        }
    }

    /**
     * Only logs the error code. It neither sets a result nor finishes the activity.
     */
    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.warn("google api connection failed: " + connectionResult.getErrorCode());
    }
}
