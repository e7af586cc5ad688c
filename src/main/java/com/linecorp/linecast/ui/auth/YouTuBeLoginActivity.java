/*
 * Runs a Google sign-in that also requests a read-only YouTube scope, then hands the resulting
 * token to the base class to look up the YouTube profile name. onCreate builds the sign-in options
 * and a client that is auto-managed by this activity. It launches sign-in under request code 1,
 * but only on a fresh start. onActivityResult handles code 1. A non-empty token is passed to
 * fetchSnsProfileName. Otherwise it either shows the reloadable error view or finishes with
 * RESULT_FIRST_USER. The reload button repeats the same launch while a client exists.
 */
package com.linecorp.linecast.ui.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

/**
 * Extends SnsLoginActivity, so the profile fetch, result codes and finish handling come from the
 * base class. This class only overrides the progress and error view hooks.
 */
public class YouTuBeLoginActivity extends SnsLoginActivity implements GoogleApiClient.OnConnectionFailedListener {
    @Bind(R.id.progress)
    ProgressBar progress;
    @Bind(R.id.error)
    ErrorView errorView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Added as an extra Scope on top of the basic sign-in options when onCreate builds them.
     */
    private String scopeUrl = "https://www.googleapis.com/auth/youtube.readonly";
    /**
     * Created only in onCreate when there is no saved state, so it stays null after re-creation.
     * Every later use checks for null first.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_login);
        // Fills toolbar, progress and errorView from the layout; they are null before this call,
        // so nothing above may touch them.
        ButterKnife.bind(this);
        toolbar.setTitle(SnsType.YOUTUBE.toString());
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);

        errorView.setListener(new ErrorView.ReloadListener() {
            @Override
            public void onClickReloadButton() {
                // After re-creation from saved state the client is null, and the reload button
                // then does nothing.
                if (googleApiClient != null) {
                    showProgress();
                    Intent signInIntent = Auth
                            .GoogleSignInApi
                            .getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, 1);
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A fresh start builds the client and launches sign-in. On re-creation neither happens,
        // and onActivityResult is left to handle any result that arrives.
        if (savedInstanceState == null) {
            showProgress();

            GoogleSignInOptions googleSignInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestServerAuthCode(getString(R.string.server_client_id))
                            .requestScopes(new Scope(scopeUrl))
                            .build();

            // Passing this activity to enableAutoManage ties the client's connection to the
            // activity lifecycle and routes connection failures to onConnectionFailed.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                    .build();

            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // Request code 1 is the only code onActivityResult in this class acts on.
            startActivityForResult(signInIntent, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == 1) {
            GoogleSignInResult result = Auth
                    .GoogleSignInApi
                    .getSignInResultFromIntent(data);

            // A missing result ends the flow with RESULT_FIRST_USER, the code this hierarchy uses
            // for failures.
            if (result == null) {
                Logger.warn("no GoogleSignInResult..");
                setResult(RESULT_FIRST_USER);
                finish();
                return;
            }

            if (result.getStatus().isSuccess()) {
                String token = result.getSignInAccount().getServerAuthCode();

                // A null or empty token counts as failure. Otherwise the client call runs before
                // the token goes to fetchSnsProfileName.
                if (TextUtils.isEmpty(token)) {
                    setResult(RESULT_FIRST_USER);
                    finish();
                } else {
                    if (googleApiClient != null) {
                        googleApiClient.disconnect();
                    }
                    // fetchSnsProfileName sets RESULT_OK with the name, or RESULT_FIRST_USER, and
                    // finishes from its callback, so no finish is needed here.
                    fetchSnsProfileName(token, SnsType.YOUTUBE);
                }
                return;
            } else {
                // network error
                if (result.getStatus().getStatusCode() == 7) {
                    // Only this status shows the error view. The activity stays open so the reload
                    // button can restart sign-in.
                    showError();
                } else {
                    // For any other status, the value compared against ConnectionResult.SUCCESS
                    // picks the path. A non-success value shows a dialog whose cancel finishes
                    // with RESULT_FIRST_USER. Success combined with a failed sign-in finishes at
                    // once.
                    int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                    if (status != ConnectionResult.SUCCESS) {
                        com.google.android.gms.common.GoogleApiAvailability.getInstance().showErrorDialogFragment(this, status, 9000, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Logger.warn("cancel update google play service");
                                setResult(RESULT_FIRST_USER);
                                finish();
                            }
                        });
                        Logger.warn("google-play-service issue.. status : " + status);
                    } else {
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }

                    // Runs in both branches, after the dialog has been shown or finish has been
                    // requested.
                    if (googleApiClient != null) {
                        Auth.GoogleSignInApi.signOut(googleApiClient);
                    }
                }
            }
        }
    }

    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    protected final void hideProgress() {
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    protected final void showProgress() {
        progress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    protected final void showError() {
        // The same generic Error is mapped every time, so the message does not depend on the
        // sign-in status.
        errorView.showError(0, ErrorMapper.messageForError(new Error("Error")), R.string.common_reload);
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public static Intent newIntent(Context context) {
        // Passes false for preventRestart, which only takes effect if onLoginSuccess runs.
        return SnsLoginActivity.createIntent(context, false, YouTuBeLoginActivity.class);
    }
}
