/*
 * Base for the login activities. It reads a no-restart flag from its launching intent, then
 * subclasses hand an SNS auth request to one of three server calls. loginWithSnsAccount stores the
 * returned tokens, user and linked-SNS state in app settings and posts a sticky LoginEvent.
 * connectSnsAccount links one more SNS to the current account and posts an SnsConnectEvent, and
 * fetchSnsUserName returns the SNS display name as result data. Every path ends by setting an
 * activity result and calling finish, and the login and connect failure paths also log that SNS
 * out through SnsAuthHelper.
 */
package com.linecorp.linecast.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.error.AuthApiError;
import com.linecorp.linecast.apiclient.error.SnsApiError;
import com.linecorp.linecast.apiclient.p7model.AuthTokenInfo;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SnsAuthRequest;
import com.linecorp.linecast.apiclient.p7model.SnsUserProfileView;
import com.linecorp.linecast.apiclient.p7model.UserLoginInfo;
import com.linecorp.linecast.apiclient.p7model.UserProfileImageInfos;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.bus.event.SnsConnectEvent;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.prefs.PrefKeys;
import com.linecorp.linecast.sns.SnsAuthHelper;
import com.linecorp.linecast.ui.setting.profile.ProfileSocialFragment;
import com.linecorp.linecast.util.AppRestarter;
import com.linecorp.linecast.util.LoginUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 각 로그인 Activity 들의 기본 클래스.
 * <p>
 * 로그인 모드 (= 초기 로그인 또는 계정 추가) 에 따라 다른 동작을 할 수 있도록 설계됨.
 */
public abstract class BaseAuthActivity extends AppCompatActivity {

    /**
     * INITIAL_LOGIN applies when no session exists yet, and ADD_SNS_CONNECTION when one already
     * does; resolveAuthMode chooses between them.
     */
    public enum AuthMode {INITIAL_LOGIN, ADD_SNS_CONNECTION}
    /**
     * Read once in onCreate and false when the extra is absent or the intent is null. When true, a
     * login response that asks for a content reset does not restart the app.
     */
    private boolean preventRestartAfterLogin;

    /**
     * Builds the launch intent for the subclass given as cls. The extra key must match the one
     * read in onCreate, otherwise the flag falls back to false.
     */
    public static Intent newIntent(Context context, boolean preventResetAfterLogin, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("EXTRA_PREVENT_RESTART_APP_AFTER_LOGIN", preventResetAfterLogin);
        return intent;
    }

    /**
     * Decided anew on each call from LoginUtils.isLoggedIn; nothing is cached in the activity.
     */
    protected static AuthMode resolveAuthMode() {
        return LoginUtils.isLoggedIn() ? AuthMode.ADD_SNS_CONNECTION : AuthMode.INITIAL_LOGIN;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            preventRestartAfterLogin = intent.getBooleanExtra("EXTRA_PREVENT_RESTART_APP_AFTER_LOGIN", false);
        }
    }

    /**
     * Signs in with the SNS credentials. snsType is captured by the callback so that failures log
     * out of that same SNS.
     */
    protected final void loginWithSnsAccount(SnsType snsType, SnsAuthRequest authRequest) {
        P7UserService.login(authRequest, new ApiCallback<ResultContainer<UserLoginInfo>>(this) {
            @Override
            public final void success(ResultContainer<UserLoginInfo> result) {
                // A null result counts as a failed login: the else branch logs the SNS out and
                // finishes with result code 1, without showing a message.
                UserLoginInfo loginInfo = result.getResult();
                if (loginInfo != null) {
                    final AuthTokenInfo authTokenInfo = loginInfo.getAuthTokenInfo();
                    final UserView userView = loginInfo.getUser();

                    UserLoginInfo.SnsAccount snsAccounts = loginInfo.getSnsAccounts();
                    if (snsAccounts != null) {
                        // Each linked SNS in the response marks that network connected and stores
                        // its SNS user id. A missing entry leaves the earlier setting as it was
                        // instead of clearing it.
                        if (snsAccounts.getFaceBook() != null) {
                            LineCastApp.getSession().setConnectedFacebook(true);
                            LineCastApp.getSession().putString("key.FacebookUserId", snsAccounts.getFaceBook().getSnsUserId());
                        }
                        if (snsAccounts.getTwitter() != null) {
                            LineCastApp.getSession().putString("key.TwitterUserId", snsAccounts.getTwitter().getSnsUserId());
                            LineCastApp.getSession().setConnectedTwitter(true);
                        }
                    }
                    PrefKeys.countryCode.setCachedValue(loginInfo.getCountry());
                    // Tokens and the basic profile are saved before setResult and before the
                    // LoginEvent is posted, so both happen only after the session is stored.
                    LoginUtils.saveLoginInfo(authTokenInfo.getAccessToken(), authTokenInfo.getRefreshToken(),
                            authTokenInfo.getUserId(), userView.getId(), userView.getName(), userView.getProfileImageUrl());
                    LineCastApp.getSession().setApiTokenExpireTime(authTokenInfo.getExpiresTime());

                    final UserProfileImageInfos infos = loginInfo.getProfileImageInfoList();
                    // Only the first profile image's oid is kept. A null or empty list leaves the
                    // stored oid unchanged.
                    if (infos != null && infos.getProfileImageInfos() != null && infos.getProfileImageInfos().size() > 0) {
                        LineCastApp.getSession().setMainObsOid(infos.getProfileImageInfos().get(0).getOid());
                    }

                    setResult(RESULT_OK);

                    // A restart needs both a reset request from the server and no
                    // preventResetAfterLogin from the launcher. For example, isResetContents true
                    // with the flag false restarts the app, and with the flag true it does not.
                    if (loginInfo.isResetContents() && !preventRestartAfterLogin) {
                        AppRestarter.restartApp(BaseAuthActivity.this);
                    }

                    // Posted as sticky, so a subscriber that registers after this activity has
                    // finished still receives the latest LoginEvent.
                    EventBus.getDefault().postSticky(new LoginEvent(snsType, true));

                } else {
                    LineCastApp.getPlayerManager();
                    SnsAuthHelper.logOut(snsType);
                    setResult(1);
                }

                // Reached on both branches, so the activity always closes after the success
                // callback.
                finish();
            }

            @Override
            public final boolean failedWithAuthError(AuthApiError err) {
                // Auth errors skip the message that generic API errors show and go straight to the
                // shared failure path.
                onFailure(err);
                return true;
            }

            @Override
            public final boolean failed(ApiError err) {
                // Generic API errors show the server message through the session before the shared
                // cleanup runs.
                LineCastApp.getConfig().show(err.getMessage(), 0, -1);
                onFailure(err);
                return true;
            }

            @Override
            public final void failed(Throwable t) {
                onFailure(t);
            }

            // Common exit for every login failure: it logs the throwable when there is one, logs
            // out of snsType and finishes with result code 1.
            protected void onFailure(Throwable t) {
                if (t != null) {
                    AppLogger.error(t, "failure: " + t.getMessage());
                }

                LineCastApp.getPlayerManager();
                SnsAuthHelper.logOut(snsType);
                setResult(1);
                finish();
            }
        });
    }

    /**
     * Links another SNS to the account. Unlike login it saves no tokens, only the connected flag
     * for Facebook or Twitter.
     */
    protected final void connectSnsAccount(SnsType snsType, SnsAuthRequest authRequest) {
        P7UserService.registerSnsAccount(authRequest, new ApiCallback<ResultContainer>(this) {
            @Override
            public final void success(ResultContainer v) {
                // A plain post, not sticky, so only subscribers registered at this moment receive
                // it.
                EventBus.getDefault().post(new SnsConnectEvent(snsType, SnsConnectEvent.Result.Success));

                if (snsType == SnsType.FACEBOOK) {
                    LineCastApp.getSession().setConnectedFacebook(true);
                } else if (snsType == SnsType.TWITTER) {
                    LineCastApp.getSession().setConnectedTwitter(true);
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public final boolean failedWithAuthError(SnsApiError err) {
                if (err != null) {
                    AppLogger.error(err);
                }
                // SNS auth errors finish with result code 21, which the caller can tell apart from
                // the code 1 used by the other failures.
                finishWithResult(21);
                return true;
            }

            @Override
            public final boolean failed(ApiError err) {
                LineCastApp.getConfig().show(err.getMessage(), 0, -1);
                finishWithResult(1);
                return true;
            }

            @Override
            public final void failed(Throwable t) {
                if (t != null) {
                    AppLogger.error(t);
                }
                finishWithResult(1);
            }

            // Shared failure exit: it logs out of snsType, posts a Failed SnsConnectEvent, then
            // sets the given code and finishes.
            private void finishWithResult(int code) {
                LineCastApp.getPlayerManager();
                SnsAuthHelper.logOut(snsType);
                EventBus.getDefault().post(new SnsConnectEvent(snsType, SnsConnectEvent.Result.Failed));
                setResult(code);
                finish();
            }
        });
    }

    /**
     * Sends only the access key and type. On success the SNS name comes back in the result intent
     * under ProfileSocialFragment.userNameExtra.
     */
    protected final void fetchSnsUserName(String accesKey, SnsType snsType) {
        P7UserService.updateSnsProfile2(new SnsAuthRequest(accesKey, null, snsType, null, null),
                new ApiCallback<ResultContainer<SnsUserProfileView>>(this) {

            @Override
            public final void success(ResultContainer<SnsUserProfileView> result) {
                SnsUserProfileView snsUserView = result.getResult();
                Intent data = new Intent();
                // The link succeeded even when no profile comes back; the name is then left out.
                if (snsUserView != null) {
                    data.putExtra(ProfileSocialFragment.USERNAME, snsUserView.getName());
                }
                setResult(RESULT_OK, data);
                // onAuthCompleted runs on both outcomes, after setResult and before finish.
                onAuthCompleted();
                finish();
            }

            @Override
            public final void failed(Throwable t) {
                setResult(1);
                onAuthCompleted();
                finish();
            }
        });
    }

    /**
     * Empty hooks for subclasses. Within this class only onAuthCompleted is called, and only from
     * fetchSnsUserName.
     */
    protected void onAuthStarted() {

    }

    protected void onAuthCancelled() {

    }

    protected void onAuthCompleted() {

    }
}
