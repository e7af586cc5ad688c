/*
 * Account settings screen that loads the user's linked social accounts and shows each one as a
 * switch with a label. It lets the user link or unlink a provider, log out, or open account
 * deletion. fetchMyAccountInfo moves the screen between progress, error and content states and
 * stores the response in myAccountInfo. isConnectedSNS reads that stored response when it counts
 * linked accounts before an unlink. Linking runs a login activity whose result returns through
 * onActivityResult, while unlinking calls the server directly; both end by fetching the account
 * info again, which redraws the switches.
 */
package com.linecorp.linecast.ui.setting.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.tracking.constants.ClickLabels;
import com.linecorp.linecast.apiclient.ApiErrorType;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.callback.BaseContextSubscriber;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.FaceBook;
import com.linecorp.linecast.apiclient.p7model.Google;
import com.linecorp.linecast.apiclient.p7model.LogoutRequest;
import com.linecorp.linecast.apiclient.p7model.MySnsAccountResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserLoginInfo;
import com.linecorp.linecast.apiclient.p7model.SnsAuthRequest;
import com.linecorp.linecast.apiclient.p7model.Twitter;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7creator.pk.BroadcastNetworkChecker;
import com.linecorp.linecast.sns.SnsUtil;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.auth.FaceBookLoginActivity;
import com.linecorp.linecast.ui.auth.GoogleLoginActivity;
import com.linecorp.linecast.ui.auth.TwitterLoginActivity;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.setting.NoticeLauncher;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.IntentUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

public class AccountSettingFragment extends P7BaseFragment {
    /**
     * These request codes tell the three login activities apart in onActivityResult. They must
     * stay distinct from each other and from any code that super.onActivityResult handles.
     */
    private static final int REQUEST_CODE_AUTH_GOOGLE_SERVICE = 3;
    private static final int REQUEST_CODE_AUTH_FACEBOOK_SERVICE = 2;
    private static final int REQUEST_CODE_AUTH_TWITTER_SERVICE = 4;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.main_container)
    ViewGroup mainConainer;
    @Bind(R.id.progress)
    ProgressBar progress;
    @Bind(R.id.error)
    ErrorView errorView;

    @Bind(R.id.facebook_switch)
    SwitchCompat facebookSwitch;
    @Bind(R.id.google_switch)
    SwitchCompat googleSwitch;
    @Bind(R.id.twitter_switch)
    SwitchCompat twitterSwitch;
    @Bind(R.id.facebook_connect_info)
    TextView facebookTextView;
    @Bind(R.id.google_connect_info)
    TextView googleTextView;
    @Bind(R.id.twitter_connect_info)
    TextView twitterTextView;

    /**
     * Holds the most recent successful account response and is replaced on each successful fetch.
     * isConnectedSNS dereferences it without a null check.
     */
    private MySnsAccountResponse myAccountInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container, and ButterKnife.bind must
        // run before any bound field below is used.
        View v = inflater.inflate(R.layout.fragment_account_setting, container, false);
        ButterKnife.bind(this, v);

        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

        // A request starts on every onCreateView, and the error view's retry button reruns the
        // same fetch.
        fetchMyAccountInfo();
        errorView.setListener(this::fetchMyAccountInfo);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("Settings - Account");
        }
    }

    private void fetchMyAccountInfo() {
        // The progress view is shown first; onResult then switches to content, and an error
        // switches to the error view with a reload button.
        showProgressView();
        P7UserService.getSnsAccount2(new LifecycleObservedApiSubscriber<ResultContainer<MySnsAccountResponse>>(this) {
            @Override
            public void onResult(ResultContainer<MySnsAccountResponse> model) {
                // The response is stored before the views are bound, so a later toggle works from
                // the same data the switches show.
                myAccountInfo = model.getResult();
                bindViews(myAccountInfo);
                showContentView();
            }

            @Override
            public void handleUnhandledError(Throwable error) {
                errorView.showError(0, ErrorMapper.messageForError(error), R.string.common_reload);
                showErrorView();
            }
        });
    }

    /**
     * A null provider entry means that provider is not linked, so its switch is turned off and its
     * label shows the placeholder text. Otherwise the switch is checked and the label shows the
     * linked account's user name.
     */
    private void bindViews(MySnsAccountResponse account) {
        Google google = account.getGoogle();
        FaceBook faceBook = account.getFaceBook();
        Twitter twitter = account.getTwitter();
        facebookSwitch.setChecked(faceBook != null);
        googleSwitch.setChecked(google != null);
        twitterSwitch.setChecked(twitter != null);
        facebookTextView.setText(faceBook != null ? faceBook.getSnsUserName() : getString(R.string.profilesettings_account_not_cooperation));
        googleTextView.setText(google != null ? google.getSnsUserName() : getString(R.string.profilesettings_account_not_cooperation));
        twitterTextView.setText(twitter != null ? twitter.getSnsUserName() : getString(R.string.profilesettings_account_not_cooperation));
        // Only the Facebook and Twitter link states are written to the session; the Google state
        // is not stored there.
        LineCastApp.getSession().setConnectedFacebook(faceBook != null);
        LineCastApp.getSession().setConnectedTwitter(twitter != null);
    }

    @OnClick({R.id.logout_container, R.id.delete_account_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logout_container:
                confirmLogout();
                break;
            case R.id.delete_account_view:
                // Opens the account deletion page and records the action for analytics.
                PageNavigator.onDeprecated_navigateToFragment(getActivity(), new AccountDeleteFragment());
                LineCastApp.getEventTracker().logAction("Settings", "DeleteAccount");
                break;
        }
    }

    @OnClick({R.id.facebook_container, R.id.google_container, R.id.twitter_container})
    public void onChangedSwitch(View view) {

        // The switch is not toggled here. Its current checked state decides the action: checked
        // means the provider is linked, so the tap tries to unlink it, and unchecked starts
        // linking. The switch only changes when a later fetch rebinds the views.
        SnsType snsType;
        boolean checked;
        switch (view.getId()) {
            case R.id.facebook_container:
                snsType = SnsType.FACEBOOK;
                checked = facebookSwitch.isChecked();
                break;
            case R.id.google_container:
                snsType = SnsType.GOOGLE;
                checked = googleSwitch.isChecked();
                break;
            // The default label falls through into the Twitter case, so any other view ID is
            // handled as Twitter.
            default:
            case R.id.twitter_container:
                snsType = SnsType.TWITTER;
                checked = twitterSwitch.isChecked();
                break;
        }
        if (checked) {
            confirmUnregisterAuthService(snsType);
        } else {
            registerAuthService(snsType);
        }
    }

    /**
     * A provider counts as connected when the stored response has an entry for it. Any SnsType
     * value other than these three returns false.
     */
    private boolean isConnectedSNS(SnsType snsType) {
        switch (snsType) {
            case GOOGLE:
                return myAccountInfo.getGoogle() != null;
            case FACEBOOK:
                return myAccountInfo.getFaceBook() != null;
            case TWITTER:
                return myAccountInfo.getTwitter() != null;
            default:
                return false;
        }
    }

    private void confirmUnregisterAuthService(SnsType snsType) {
        // Counts the linked providers across every SnsType value, using the stored response rather
        // than the switches.
        int connectedSnsCount = 0;
        for (SnsType type : SnsType.values()) {
            if (isConnectedSNS(type))
                ++connectedSnsCount;
        }

        // This blocks removing the last linked provider. For example, with only Facebook linked
        // the count is 1, so the dialog appears with help and cancel buttons. With Facebook and
        // Google both linked the count is 2, so the unlink goes ahead.
        if (connectedSnsCount <= 1) {
            UiUtil.showButtonDialog(getContext(), getString(R.string.settings_account_disconnect_alret),
                    new LabeledRunnable(getString(R.string.settings_account_disconnect_help)) {
                        public void run() {
                            NoticeLauncher.showNotice("help", getString(R.string.settings_help));
                        }
                    }, new LabeledRunnable(getString(R.string.common_cancel)) {
                        public void run() {
                        }
                    });
        } else {
            unregisterAuthService(snsType);
        }
    }

    /**
     * Starts the login activity for the chosen provider. The outcome returns through
     * onActivityResult under the matching request code, and any other SnsType does nothing.
     */
    private void registerAuthService(SnsType snsType) {
        switch (snsType) {
            case FACEBOOK:
                startActivityForResult(FaceBookLoginActivity.createIntent(getActivity()), REQUEST_CODE_AUTH_FACEBOOK_SERVICE);
                break;
            case GOOGLE:
                startActivityForResult(GoogleLoginActivity.createIntent(getActivity()), REQUEST_CODE_AUTH_GOOGLE_SERVICE);
                break;
            case TWITTER:
                startActivityForResult(TwitterLoginActivity.createDefaultIntent(getActivity()), REQUEST_CODE_AUTH_TWITTER_SERVICE);
                break;
        }
    }

    private void unregisterAuthService(SnsType type) {
        // The request carries only the provider type. On success, the provider's local login is
        // ended through SnsUtil, the account info is fetched again to redraw the switches, and the
        // disconnection is logged with a false connection label.
        P7UserService.deleteSnsAccount(new SnsAuthRequest(null, null, type, null, null), new LifecycleObservedApiSubscriber<ResultContainer<UserLoginInfo>>(this) {
            @Override
            public void onResult(ResultContainer<UserLoginInfo> result) {
                LineCastApp.getPlayerManager();
                SnsUtil.logout(type);
                fetchMyAccountInfo();
                switch (type) {
                    case GOOGLE:
                        LineCastApp.getEventTracker().logActionWithTarget("Settings - Account", "Connect with Google+", ClickLabels.GaParams.connectionLabel(false));
                        break;
                    case FACEBOOK:
                        LineCastApp.getEventTracker().logActionWithTarget("Settings - Account", "Connect with Facebook", ClickLabels.GaParams.connectionLabel(false));
                        break;
                    case TWITTER:
                        LineCastApp.getEventTracker().logActionWithTarget("Settings - Account", "Connect with Twitter", ClickLabels.GaParams.connectionLabel(false));
                        break;
                }
            }
        });
    }

    /**
     * The first attempt sends consent as false; the dialog's second button takes no action.
     */
    private void confirmLogout() {
        UiUtil.showButtonDialog(getContext(), getString(R.string.settings_account_alert_logout),
                new LabeledRunnable(getString(R.string.common_logout)) {
                    public void run() {
                        logout(false);
                    }
                }, LabeledRunnable.noAction());
    }

    /**
     * A consent of false comes from the first confirmation. If the server answers with onExpired,
     * a second dialog offers to log out again with consent set to true.
     */
    private void logout(boolean consent) {
        P7UserService.requestLogout(new LogoutRequest(consent, LineCastApp.getSession().getDeviceToken()),
                new BaseContextSubscriber<ResultContainer>(getContext()) {

                    @Override
                    public boolean onServerError(ApiException error) {
                        // Each UI step checks that the fragment is still active, since the
                        // response can arrive after the user has left the screen.
                        if (FragmentUtils.isActive(AccountSettingFragment.this)) {
                            LineCastApp.getConfig().show(LineCastApp.getInstance().getString(ErrorMapper.messageForCode(ApiErrorType.LOGOUT_ERROR)), 0, -1);
                        }
                        return true;
                    }

                    @Override
                    public boolean onExpired() {
                        if (FragmentUtils.isActive(AccountSettingFragment.this)) {
                            UiUtil.showButtonDialog(getContext(), getString(R.string.settings_account_alert_coin_logout),
                                    new LabeledRunnable(getString(R.string.common_logout)) {
                                        public void run() {
                                            logout(true);
                                        }
                                    }, LabeledRunnable.noAction());
                        }
                        return true;
                    }

                    // The success message and the app restart run only while the fragment is
                    // active. The local logout and the tracking event run in every case.
                    @Override
                    public void onSuccess(ResultContainer null_object) {
                        if (FragmentUtils.isActive(AccountSettingFragment.this)) {
                            LineCastApp.getConfig().showRes(R.string.common_error_logout, 0);
                            IntentUtils.restartApp(getActivity());
                        }
                        LoginHelper.logout();
                        LineCastApp.getEventTracker().logAction("Settings - Account", "Logout");
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // All three login request codes share one handling path, and requestCode is checked again
        // inside it only to choose the analytics label.
        switch (requestCode) {
            case REQUEST_CODE_AUTH_FACEBOOK_SERVICE:
            case REQUEST_CODE_AUTH_GOOGLE_SERVICE:
            case REQUEST_CODE_AUTH_TWITTER_SERVICE:
                // On success the account info is fetched again and the new link is logged with a
                // true connection label. A result code that matches none of the branches below,
                // such as a cancel, does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    fetchMyAccountInfo();
                    if (requestCode == REQUEST_CODE_AUTH_FACEBOOK_SERVICE)
                        LineCastApp.getEventTracker().logActionWithTarget("Settings - Account", "Connect with Facebook", ClickLabels.GaParams.connectionLabel(true));
                    else if (requestCode == REQUEST_CODE_AUTH_GOOGLE_SERVICE)
                        LineCastApp.getEventTracker().logActionWithTarget("Settings - Account", "Connect with Google+", ClickLabels.GaParams.connectionLabel(true));
                    else
                        LineCastApp.getEventTracker().logActionWithTarget("Settings - Account", "Connect with Twitter", ClickLabels.GaParams.connectionLabel(true));
                } else if (resultCode == Activity.RESULT_FIRST_USER) {
                    // 1 : network error
                    if (!LineCastApp.getConfig().isShowing()) {
                        // The message is chosen by whether a network is available: a failure with
                        // the network up shows the connection-failed message, and a failure with
                        // it down shows the network error. Neither is shown while another message
                        // is already showing.
                        if (BroadcastNetworkChecker.isNetworkAvailable(getActivity())) {
                            LineCastApp.getConfig().showRes(R.string.toast_connectionfailed, 0);
                        } else {
                            LineCastApp.getConfig().showRes(R.string.common_error_network, 0);
                        }
                    }
                } else if (resultCode == 21) {
                    // the SNS account is already connected elsewhere
                    UiUtil.showInformWithCallbacks(getContext(), getString(R.string.settings_account_connect_exist_fail), null, null);
                }
                break;
            default:
                // Codes outside the three login requests are passed to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The three show methods each make exactly one of progress, error view and content visible and
     * hide the other two.
     */
    private void showContentView() {
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        mainConainer.setVisibility(View.VISIBLE);
    }

    private void showProgressView() {
        progress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        mainConainer.setVisibility(View.GONE);
    }

    private void showErrorView() {
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        mainConainer.setVisibility(View.GONE);
    }
}
