/*
 * Base fragment for login screens. It inflates a layout chosen by the subclass, starts one of
 * three social login activities on a button click, and turns their results into success, cancel or
 * error hooks. onActivityResult routes by request code to handleLoginEvent, which mirrors the
 * result code onto the host activity and calls the matching hook. Subclasses override the hooks,
 * and an override of onLoginSuccess must reach super so loginSuccess is set. If the fragment is
 * destroyed without that flag, onDestroy hands a failed LoginEvent to EventBus's e.
 */
package com.linecorp.linecast.ui.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.service.CheckNotificationSettingService;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.PlayServicesUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseLoginFragment extends P7BaseFragment {

    /**
     * Distinct codes let onActivityResult tell the three login sources apart; results with any
     * other code are ignored.
     */
    private static final int REQUEST_LOGIN_WITH_FACEBOOK = 3;
    private static final int REQUEST_LOGIN_WITH_GOOGLE = 4;
    private static final int REQUEST_LOGIN_WITH_TWITTER = 5;
    /**
     * Passed unchanged into each login activity's createIntent; subclasses set it before a button
     * is pressed.
     */
    protected boolean preventRestartAppAfterLogin;
    private boolean loginSuccess;

    @LayoutRes
    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (!loginSuccess) {
            // Send failure event
            EventBus.getDefault().postSticky(new LoginEvent(null, false));
        }
        super.onDestroy();
    }

    @OnClick({R.id.facebook_login_btn,
              R.id.google_login_btn,
              R.id.twitter_login_btn})
    public void onLoginStart(View v) {
        // An already logged-in user gets no new login flow from any button.
        if (LoginHelper.isLoggedIn()) {
            return;
        }

        switch (v.getId()) {
            case R.id.twitter_login_btn: {
                Intent intent = TwitterLoginActivity.createIntent(getActivity(), preventRestartAppAfterLogin);
                startActivityForResult(intent, REQUEST_LOGIN_WITH_TWITTER);
                break;
            }
            case R.id.google_login_btn: {
                // A non-zero code from this availability check shows the error dialog and returns
                // without starting Google login.
                int code = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
                if (code != 0) {
                    com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog((Activity) getActivity(), code, 9000,
                            (DialogInterface.OnCancelListener) null).show();
                    return;
                }
                startActivityForResult(GoogleLoginActivity.createIntent(getActivity(), preventRestartAppAfterLogin), REQUEST_LOGIN_WITH_GOOGLE);
                break;
            }
            case R.id.facebook_login_btn: {
                startActivityForResult(FaceBookLoginActivity.createIntent(getActivity(), preventRestartAppAfterLogin), REQUEST_LOGIN_WITH_FACEBOOK);
                break;
            }
        }
    }

    @Nullable
    @OnClick(R.id.btn_pop_close)
    public void close() {
        onLoginCancel();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request codes other than the three login codes fall through the switch untouched.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_LOGIN_WITH_GOOGLE:
                handleLoginEvent(SnsType.GOOGLE, resultCode, data);
                break;
            case REQUEST_LOGIN_WITH_FACEBOOK:
                handleLoginEvent(SnsType.FACEBOOK, resultCode, data);
                break;
            case REQUEST_LOGIN_WITH_TWITTER:
                handleLoginEvent(SnsType.TWITTER, resultCode, data);
                break;
        }
    }

    private void handleLoginEvent(final SnsType snsType, final int resultCode, final Intent data) {
        // The raw result code is mirrored first, so cancel and error outcomes reach the host
        // activity's caller unchanged.
        getActivity().setResult(resultCode);
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                onLoginCancel();
                break;
            case Activity.RESULT_OK:
                onLoginSuccess(snsType);
                // Set again after onLoginSuccess, so the result stays RESULT_OK even if an
                // override set a different one.
                getActivity().setResult(Activity.RESULT_OK);
                checkNotificationSetting();
                break;

            // Any code other than OK or CANCELED counts as an error and goes to onLoginError with
            // the returned intent.
            default:
                onLoginError(snsType, data);
                break;
        }

    }

    private void checkNotificationSetting() {
        // The notification-setting service starts only when Play Services is available; otherwise
        // the step is skipped.
        if (!PlayServicesUtils.isPlayServicesAvailable(getActivity())) {
            return;
        }
        getActivity().startService(new Intent(getActivity(), CheckNotificationSettingService.class));
    }

    @CallSuper
    public void onLoginSuccess(final SnsType type) {
        loginSuccess = true;
    }

    /**
     * Does nothing by default; close and cancelled login results both end here unless a subclass
     * overrides it.
     */
    public void onLoginCancel() {

    }

    public void onLoginError(final SnsType snsType, final Intent data) {
        if (data != null) {
            // A HeaderResponse stored under ERROR_CONTENT shows its message in a dialog whose OK
            // action does nothing, and returns. Other errors, or a null intent, fall through to
            // the generic toast, which is skipped while another toast is already showing.
            Throwable errorContent = (Throwable) data.getSerializableExtra("ERROR_CONTENT");
            if (errorContent instanceof HeaderResponse) {
                UiUtil.askOk(getContext(),
                             null,
                             ((HeaderResponse) errorContent).message,
                             new Runnable() {
                                 @Override
                                 public void run() {

                                 }
                             });
                return;
            }
        }

        if (!LineCastApp.getConfig().isShowing()) {
            LineCastApp.getConfig().show(getString(R.string.login_auth_error), 0, -1);
        }
    }
}
