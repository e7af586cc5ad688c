/*
 * Drives the server side of an SNS login. It trades an SNS token for a pre-auth result, then
 * either logs in directly or routes the user through the terms screen and sign-up before storing
 * the session. authenticate starts a first login, connectSnsAccount links another account, and
 * fetchSnsProfileName only reads the SNS display name. authenticate fills tokenRequest, snsInfo
 * and privacyPolicyOn, and onActivityResult reads them for request codes 100 and 101. Every path
 * ends in finish, with RESULT_OK on success and RESULT_FIRST_USER, or 21 for a link error
 * response, on failure.
 */
package com.linecorp.linecast.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.google.gson.Gson;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.ErrorResponse;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.caller.QueryResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.AuthResultView;
import com.linecorp.linecast.apiclient.p7model.AuthTokenInfo;
import com.linecorp.linecast.apiclient.p7model.LogInByTokenRequest;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SignUpSNSInfo;
import com.linecorp.linecast.apiclient.p7model.SnsAuthRequest;
import com.linecorp.linecast.apiclient.p7model.SnsUserProfileView;
import com.linecorp.linecast.apiclient.p7model.UpdateProfileImageRequest;
import com.linecorp.linecast.apiclient.p7model.UserLoginInfo;
import com.linecorp.linecast.apiclient.p7model.UserProfileImageInfos;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.events.SnsSetting;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.obs.ObsClient;
import com.linecorp.linecast.prefs.PrefKeys;
import com.linecorp.linecast.sns.SnsUtil;
import com.linecorp.linecast.ui.SingleFragmentActivity;
import com.linecorp.linecast.ui.auth.signup.SignUpInfoFragment;
import com.linecorp.linecast.ui.setting.profile.ProfileSocialFragment;
import com.linecorp.linecast.util.IntentUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SnsLoginActivity extends AppCompatActivity {

    /**
     * Intent and argument keys shared between createIntent, onCreate and the sign-up fragment
     * arguments.
     */
    private static final String EXTRA_PREVENT_RESTART_APP_AFTER_LOGIN = "EXTRA_PREVENT_RESTART_APP_AFTER_LOGIN";
    private static final String EXTRA_LOGIN_TOKEN_REQUEST = "EXTRA_LOGIN_TOKEN_REQUEST";
    private static final String EXTRA_SNS_INFO = "EXTRA_SNS_INFO";

    /**
     * Read once from the launch intent in onCreate. When true, a login that reports reset contents
     * does not restart the app.
     */
    private boolean preventRestart;

    /**
     * Receives the SNS type, image URL and display name from authenticate. It is passed to the
     * sign-up screen, and its image URL is uploaded after signUp2.
     */
    protected SignUpSNSInfo snsInfo = new SignUpSNSInfo();

    /**
     * Built in authenticate from the pre-auth token and null until then. The code-101 path in
     * onActivityResult reads it without a check.
     */
    @Nullable
    private LogInByTokenRequest tokenRequest;

    /**
     * Changed only when the server sends a value. True makes accepting the terms sign up directly
     * instead of opening the sign-up info screen.
     */
    private boolean privacyPolicyOn = false;

    public enum LoginMode {
        INITIAL_LOGIN,
        ADD_SNS_CONNECTION,
    }

    public static Intent createIntent(Context context, boolean preventRestart, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(EXTRA_PREVENT_RESTART_APP_AFTER_LOGIN, preventRestart);
        return intent;
    }

    /**
     * A user who already has a session is adding an SNS link; anyone else is logging in for the
     * first time.
     */
    protected static LoginMode getLoginMode() {
        if (LoginHelper.isLoggedIn()) {
            return LoginMode.ADD_SNS_CONNECTION;
        } else {
            return LoginMode.INITIAL_LOGIN;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent, preventRestart keeps its default of false.
        if (intent != null) {
            preventRestart = intent.getBooleanExtra(EXTRA_PREVENT_RESTART_APP_AFTER_LOGIN, false);
        }
    }

    /**
     * Empty hooks for subclasses that have progress or error views. fetchSnsProfileName calls
     * hideProgress before finishing.
     */
    protected void hideProgress() {
    }

    protected void showProgress() {
    }

    protected void showError() {
    }

    /**
     * Sends the SNS credentials to the server. Every error goes through handleLoginError, which
     * logs the SNS out and finishes with RESULT_FIRST_USER.
     */
    protected final void authenticate(final SnsAuthRequest request) {
        P7UserService.authenticateSns(request, new LifecycleObservedApiSubscriber(this) {

            @Override
            public final boolean onUnauthorized(QueryResponse troubleResponse) {
                handleLoginError(request.getSnsType(), troubleResponse);
                return true;
            }

            @Override
            public final void handleUnhandledError(Throwable t) {
                handleLoginError(request.getSnsType(), t);
            }

            @Override
            public final void onResult(Object response) {
                AuthResultView authResultView = (AuthResultView) ((ResultContainer) response).getResult();
                // An empty auth result fails like an error, but without the ERROR_CONTENT extra.
                if (authResultView == null) {
                    LineCastApp.getPlayerManager();
                    SnsUtil.logout(request.getSnsType());
                    setResult(RESULT_FIRST_USER);
                    finish();

                } else {

                    if (authResultView.getUserPrivacyPolicyOn() != null) {
                        privacyPolicyOn = authResultView.getUserPrivacyPolicyOn();
                    }

                    // The sign-up age limit, reward coins and per-region age map are saved to
                    // session preferences before any branching, so they are present on every later
                    // path. The coin count is stored as a string.
                    int registerAvailableAge = authResultView.getRegisterAvailableAge();
                    LineCastApp.getSession().preferences.edit()
                            .putInt("key.SignUpAvailableAge", registerAvailableAge).apply();

                    int rewardCoins = authResultView.getProfileUpdateRewardCoin();
                    LineCastApp.getSession().preferences.edit()
                            .putString("key.SignUpRewardCoins", Integer.toString(rewardCoins)).apply();

                    HashMap<String, Integer> availAgeMap = authResultView.getRegisterAvailableAgeMap();
                    String availAgeJson;
                    // If conversion throws, an empty string is stored instead of leaving the key
                    // unset.
                    try {
                        availAgeJson = new Gson().toJson(availAgeMap);
                    } catch (Exception e) {
                        Logger.error(e);
                        availAgeJson = "";
                    }
                    LineCastApp.getSession().preferences.edit()
                            .putString("key.SignUpRegionAvailableAge", availAgeJson).apply();

                    // A null Adjust id becomes an empty string before it goes into the login
                    // request.
                    String adid = Adjust.getAdid();
                    String udid = adid == null ? "" : adid;

                    // Combines the server's pre-auth token with the SIM operator and udid from the
                    // original request and the Adjust id; the second argument is null.
                    tokenRequest = new LogInByTokenRequest(
                            authResultView.getPreAuthToken(), null, request.getSnsType(),request.getSimOperator(), request.getUdid(), udid);

                    snsInfo.setSnsType(request.getSnsType());
                    final String profileUrl = authResultView.getSnsProfileImgUrl();
                    final String name = authResultView.getName();
                    Logger.debug("authenticate getSnsProfileImgUrl = " + profileUrl);
                    Logger.debug("authenticate getName = " + name);
                    // Empty values leave snsInfo's current image or name in place.
                    if (!TextUtils.isEmpty(profileUrl)) {
                        snsInfo.setSnsImageUrl(profileUrl);
                    }

                    if (!TextUtils.isEmpty(name)) {
                        snsInfo.setDisplayName(name);
                    }

                    // New users go to EulaActivity under request code 100; existing users log in
                    // at once with the pre-auth token.
                    if (authResultView.getNeedSignUp()) {
                        Intent intent = new Intent(SnsLoginActivity.this, EulaActivity.class);
                        startActivityForResult(intent, 100);
                    } else {
                        final LogInByTokenRequest request = tokenRequest;
                        if (request == null) {
                            setResult(RESULT_FIRST_USER);
                            finish();
                            return;
                        }

                        // The callback calls onLoginSuccess and then finish, or handleLoginError
                        // on any error.
                        ProfileLoginCallback profileLoginCallback = new ProfileLoginCallback(SnsLoginActivity.this, SnsLoginActivity.this, request);
                        P7UserService.logIn(request, profileLoginCallback);
                    }
                }
            }
        });
    }

    /**
     * Stores the session from a login result: linked Facebook and Twitter accounts, country,
     * tokens and user, expiry, and the first profile image oid. It then sets RESULT_OK and passes
     * a successful LoginEvent to the EventBus instance. It never calls finish; callers do that. A
     * null result only logs the SNS out and sets RESULT_FIRST_USER.
     */
    void onLoginSuccess(SnsType snsType, @Nullable UserLoginInfo userLoginInfo) {
        if (userLoginInfo == null) {
            LineCastApp.getPlayerManager();
            SnsUtil.logout(snsType);
            setResult(RESULT_FIRST_USER);
            return;
        }

        AuthTokenInfo authTokenInfo = userLoginInfo.getAuthTokenInfo();
        UserView user = userLoginInfo.getUser();

        UserLoginInfo.SnsAccount snsInfo = userLoginInfo.getSnsAccounts();
        // Each account is recorded only when present, so an absent account leaves earlier flags
        // unchanged.
        if (snsInfo != null) {
            if (snsInfo.getFaceBook() != null) {
                LineCastApp.getSession().setConnectedFacebook(true);
                LineCastApp.getSession().putString("key.FacebookUserId", snsInfo.getFaceBook().getSnsUserId());
            }

            if (snsInfo.getTwitter() != null) {
                LineCastApp.getSession().putString("key.TwitterUserId", snsInfo.getTwitter().getSnsUserId());
                LineCastApp.getSession().setConnectedTwitter(true);
            }
        }

        PrefKeys.countryCode.setCachedValue(userLoginInfo.getCountry());

        LoginHelper.saveLoginSession(authTokenInfo.getAccessToken(), authTokenInfo.getRefreshToken(),
                authTokenInfo.getUserId(), user.getId(),
                user.getName(), user.getProfileImageUrl());
        LineCastApp.getSession().setApiTokenExpireTime(authTokenInfo.getExpiresTime());
        UserProfileImageInfos userProfileImageInfos = userLoginInfo.getProfileImageInfoList();
        // Only the first image's oid becomes the main one; a missing or empty list leaves the
        // stored oid as it was.
        if (userProfileImageInfos != null
                && userProfileImageInfos.getProfileImageInfos() != null
                && userProfileImageInfos.getProfileImageInfos().size() > 0) {
            LineCastApp.getSession().setMainObsOid(userProfileImageInfos.getProfileImageInfos().get(0).getOid());
        }


        setResult(RESULT_OK);

        // The restart happens before the LoginEvent is sent, and only when the launch intent did
        // not ask to prevent it.
        if (userLoginInfo.isResetContents() && !preventRestart) {
            IntentUtils.restartApp(this);
        }
        EventBus.getDefault().postSticky(new LoginEvent(snsType, true));
    }

    /**
     * Links an extra SNS account to the logged-in user. Any failure logs that SNS out, sends a
     * SECOND-mode SnsSetting and finishes, with 21 for an error response and RESULT_FIRST_USER
     * otherwise. Success sends a FIRST-mode SnsSetting and finishes with RESULT_OK.
     */
    protected final void connectSnsAccount(final SnsType type, SnsAuthRequest request) {
        P7UserService.registerSnsAccount(request, new LifecycleObservedApiSubscriber(this) {
            private boolean onErrorResponse(ErrorResponse troubleResponse) {
                if (troubleResponse != null) {
                    Logger.error(troubleResponse);
                }

                finishWith(21);
                return true;
            }

            @Override
            public final void handleUnhandledError(Throwable e) {
                // An error response (202) reaches no hook; it ends with its own result code.
                if (e instanceof ErrorResponse) {
                    onErrorResponse((ErrorResponse) e);
                    return;
                }
                if (e != null) {
                    Logger.error(e);
                }

                finishWith(RESULT_FIRST_USER);
            }

            @Override
            public final boolean onForbidden(HeaderResponse troubleResponse) {
                // The header error's message is shown as a toast before the failure exit.
                LineCastApp.getConfig().show(troubleResponse.getMessage(), 0, -1);
                finishWith(RESULT_FIRST_USER);
                return true;
            }

            private void finishWith(int resultCode) {
                LineCastApp.getPlayerManager();
                SnsUtil.logout(type);
                EventBus.getDefault().post(new SnsSetting(type, SnsSetting.SnsMode.SECOND.ordinal()));
                setResult(resultCode);
                finish();
            }

            @Override
            public final void onResult(Object response) {
                EventBus.getDefault().post(new SnsSetting(type, SnsSetting.SnsMode.FIRST.ordinal()));

                // Only Facebook and Twitter have connection flags in the session; other types
                // finish with RESULT_OK and change no flag.
                if (type == SnsType.FACEBOOK) {
                    LineCastApp.getSession().setConnectedFacebook(true);
                } else if (type == SnsType.TWITTER) {
                    LineCastApp.getSession().setConnectedTwitter(true);
                }

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Sends the access token to the profile update endpoint. On success the SNS name is returned
     * in the ProfileSocialFragment.USERNAME extra with RESULT_OK; on error RESULT_FIRST_USER is
     * returned with no extra. Both paths hide progress and finish.
     */
    protected final void fetchSnsProfileName(String accessToken, final SnsType snsType) {
        SnsAuthRequest request = new SnsAuthRequest(accessToken, null, snsType, null, null);
        P7UserService.updateSnsProfile2(request,
                new LifecycleObservedApiSubscriber(this) {
                    @Override
                    public final void onResult(Object response) {
                        ResultContainer container = (ResultContainer) response;
                        Intent intent = new Intent();
                        // An empty result still means the link succeeded; the name is then left out.
                        if (container.getResult() != null) {
                            intent.putExtra(ProfileSocialFragment.USERNAME, ((SnsUserProfileView) container.getResult()).getName());
                        }
                        setResult(RESULT_OK, intent);
                        finishLogin();
                    }

                    private void finishLogin() {
                        hideProgress();
                        finish();
                    }

                    @Override
                    public final void handleUnhandledError(Throwable t) {
                        setResult(RESULT_FIRST_USER);
                        finishLogin();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {  // 이용약관 액티비티로 부터 리턴되었을때
            // On acceptance, privacyPolicyOn picks the path. True signs up directly with signUp2.
            // False opens SignUpInfoFragment under request code 101, with snsInfo and tokenRequest
            // as arguments.
            if (resultCode == RESULT_OK) {
                if (privacyPolicyOn) {
                    final LogInByTokenRequest request = tokenRequest;
                    if (request == null) {
                        setResult(RESULT_FIRST_USER);
                        finish();
                        return;
                    }

                    P7UserService.signUp2(request, new LifecycleObservedApiSubscriber(this) {
                        @Override
                        public final void onResult(Object response) {
                            UserLoginInfo userLoginInfo = (UserLoginInfo) ((ResultContainer) response).getResult();
                            onLoginSuccess(request.getSnsType(), userLoginInfo);

                            // After the session is stored, a non-empty SNS image URL is uploaded
                            // and the upload finishes the activity. Otherwise, including when the
                            // login result is null, the activity finishes here.
                            String profileImage = snsInfo.getProfileImageUrl();
                            if (!TextUtils.isEmpty(profileImage) && userLoginInfo != null) {
                                uploadProfileImage(profileImage, userLoginInfo);
                            } else {
                                finish();
                            }
                        }

                        @Override
                        public final boolean onUnauthorized(QueryResponse troubleResponse) {
                            handleLoginError(request.getSnsType(), troubleResponse);
                            return true;
                        }

                        @Override
                        public final boolean onForbidden(HeaderResponse troubleResponse) {
                            handleLoginError(request.getSnsType(), troubleResponse);
                            return true;
                        }

                        @Override
                        public final void handleUnhandledError(Throwable t) {
                            handleLoginError(request.getSnsType(), t);
                        }
                    });
                } else {
                    // Both values go in as Serializable arguments, so the sign-up screen gets
                    // copies of snsInfo and tokenRequest.
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(EXTRA_SNS_INFO, snsInfo);
                    arguments.putSerializable(EXTRA_LOGIN_TOKEN_REQUEST, tokenRequest);
                    SignUpInfoFragment signUpInfoFragment = new SignUpInfoFragment();
                    signUpInfoFragment.setArguments(arguments);

                    SingleFragmentActivity.launchForResult(this, signUpInfoFragment, 101);
                }
            } else {
                // Declining the terms ends the flow with RESULT_FIRST_USER.
                setResult(RESULT_FIRST_USER);
                finish();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // The sign-up screen returns the login info and an optional picked image URI as
                // extras. The new user id is saved as the sign-up id before the session is stored.
                UserLoginInfo loginInfo = (UserLoginInfo) data.getSerializableExtra("EXTRA_USER_LOGIN_INFO");
                LineCastApp.getSession().setSignUpUserId(loginInfo.getUser().getId());
                onLoginSuccess(tokenRequest.getSnsType(), loginInfo);

                // An upload, when there is one, finishes the activity itself; with no image the
                // activity finishes here.
                String imageUri = data.getStringExtra("EXTRA_PROFILE_IMAGE");
                if (!TextUtils.isEmpty(imageUri)) {
                    uploadProfileImage(imageUri, loginInfo);
                } else {
                    finish();
                }
            } else {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        }
    }

    /**
     * Uploads the image through ObsClient, using the service code and sid from resources and the
     * new user's id as oid. It then registers the stored object key as the user's only profile
     * image. Every outcome finishes the activity, here or in ObsUploadSubscriber, including an
     * exception thrown by the upload call.
     */
    private void uploadProfileImage(String imageUri, final UserLoginInfo loginInfo) {
        final String serviceCode = LineCastApp.getInstance().getString(R.string.obs_service_code);
        final String sid = LineCastApp.getInstance().getString(R.string.obs_profile_sid);
        final String oid = loginInfo.getUser().getId();

        ObsClient obsClient = new ObsClient(serviceCode, sid, oid);
        try {
            obsClient.uploadFromUri(Uri.parse(imageUri), new ObsClient.UploadCallback() {
                @Override
                public void onSuccess(String oid0, String objectKey) {
                    // Uses the user's id captured above, not the oid0 reported by the callback.
                    ObsInfo imageInfo = new ObsInfo(serviceCode, sid, oid, objectKey, null);
                    ArrayList<ObsInfo> imageInfoList = new ArrayList<>();
                    imageInfoList.add(imageInfo);

                    UpdateProfileImageRequest request = new UpdateProfileImageRequest(imageInfoList);
                    P7UserService.updateProfileImage2(request, new ObsUploadSubscriber(SnsLoginActivity.this));
                }

                @Override
                public void onError(Throwable error) {
                    Logger.error(error);
                    finish();
                }
            });
        } catch (Exception e) {
            Logger.logFailure();
            finish();
        }
    }

    /**
     * Shared failure exit. It logs the throwable and its message when present, logs the SNS out,
     * and returns the throwable in the ERROR_CONTENT extra with RESULT_FIRST_USER before
     * finishing. A null throwable still ends the flow, with a null extra.
     */
    void handleLoginError(SnsType snsType, Throwable t) {
        if (t != null) {
            Logger.errorWithMessage(t, "failure: " + t.getMessage());
        }

        LineCastApp.getPlayerManager();
        SnsUtil.logout(snsType);

        Intent intent = new Intent();
        intent.putExtra("ERROR_CONTENT", t);

        setResult(RESULT_FIRST_USER, intent);
        finish();
    }
}
