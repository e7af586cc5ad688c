/*
 * Decides at startup whether to open MainActivityNew directly or to run the login flow first.
 * onCreate builds mainIntent by copying deep-link data and flags from the launching intent. A
 * logged-in user, or a user returning through the task when API access without login is enabled,
 * goes straight on. Otherwise it requests force-update notices and fetches the country, which
 * caches terms URLs and then either opens main or shows the login fragment. Errors show a retry
 * view that fetches again, and a successful LoginEvent opens main. requestInProgress keeps country
 * fetches from overlapping.
 */
package com.linecorp.linecast.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.DevConsole;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.p7model.IdentifiedCountryView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.TermsInfo;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.prefs.PrefKeys;
import com.linecorp.linecast.ui.auth.LaunchLoginFragment;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.util.DeviceUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import jp.quatenex.common.android.notice.NoticeManager;
import jp.quatenex.common.android.notice.model.NotificationListHolder;
import jp.quatenex.common.android.notice.notification.model.NotificationType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class LaunchActivity extends AppCompatActivity {

	private static String TAG = LaunchActivity.class.getSimpleName();

	/**
	 * Built once in onCreate and reused by launchMainActivity, whether that call comes from
	 * onCreate, the country response or a LoginEvent.
	 */
	private Intent mainIntent;

    /**
     * True when the launch is not a restart and the activity was brought to front or is not the
     * task root; onCreate uses it to decide whether login can be skipped.
     */
    boolean fromTaskHistory;
    /**
     * Set by fetchCountry; cleared on the error paths and after the login fragment is added, so
     * that onClickRetry can start a new request.
     */
    boolean requestInProgress;
    private String country;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any fetch so that a LoginEvent posted while the login fragment is
		// shown reaches onLoginEvent; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		// Passes the launching intent's flags to the pip player, or 0 when there is no intent.
		LineCastApp.getInstance().getPipPlayer().setPlayerState(getIntent() != null ? getIntent().getFlags() : 0);

		mainIntent = new Intent(this, MainActivityNew.class);

		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		boolean isRestartApp = getIntent().getBooleanExtra("android.intent.extra.EXTRA_RESTART_APP", false);
		// Example: opening the app from the launcher while its task already holds other activities
		// makes isTaskRoot false, so mainIntent gets BROUGHT_TO_FRONT and fromTaskHistory becomes
		// true; the restart extra overrides both.
		if (!isRestartApp && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 || !isTaskRoot())) {
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            fromTaskHistory = true;
		}

		final boolean isLaunchedFromTaskHistory = getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
		// Link data is copied only when the launch is not from history, so a link that opened the
		// app earlier is not handled again when the app is reopened from recents.
		if (!isLaunchedFromTaskHistory) {
			Uri data = getIntent().getData();
			if (data != null) {
				mainIntent.setData(data);
				// With CLEAR_TOP and SINGLE_TOP, an existing MainActivityNew receives a top-level
				// link in onNewIntent instead of a new instance being stacked.
				if (new UriRouter(data).isTopLevel()) mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
		} else {
			Logger.v(TAG, "isLaunchedFromTaskHistory: true");
		}

        // Not logged in with the flag off, or not logged in on a fresh launch, leads to the login
        // flow; logged in, or not logged in with the flag on and fromTaskHistory, opens main
        // directly.
        if (!LoginHelper.isLoggedIn() && (!FeatureFlags.enableAccessApiWithoutLogin.getValue() || !fromTaskHistory)) {
            final NotificationListHolder notificationListHolder = new NotificationListHolder();
            // The list is created if the holder has none, and forceupdate is the only notice type
            // requested here.
            if (notificationListHolder.notificationTypes == null) {
                notificationListHolder.notificationTypes = new ArrayList<>();
            }
            notificationListHolder.notificationTypes.add(NotificationType.forceupdate);
            NoticeManager.request(notificationListHolder, null);

            fetchCountry();
        } else {
            launchMainActivity();
        }
	}

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
	public void onLoginEvent(LoginEvent e) {
        // A failed login leaves this activity as it is.
        if (!e.isLoginSuccess()) {
            return;
        }

		launchMainActivity();
	}

    /**
     * Finishes after starting main and sets a zero transition, matching the NO_ANIMATION flag
     * already on mainIntent, so the switch is not animated.
     */
    public final void launchMainActivity() {
        startActivity(mainIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Binding again after setContentView lets the generated binder attach onClickRetry to the
     * retry_button in the new layout.
     */
    public final void showErrorView() {
        setContentView(R.layout.activity_launch_error);
        ButterKnife.bind(this);
    }

    @Nullable
    @OnClick(R.id.retry_button)
    public void onClickRetry() {
        fetchCountry();
    }

    /**
     * Sends the SIM operator to identifyCountry2; a call made while a request is pending returns
     * at once.
     */
    private void fetchCountry() {
        if (requestInProgress) {
            return;
        }

        requestInProgress = true;

        P7UserService.identifyCountry2(DeviceUtils.getSimOperator(this),
                new LifecycleObservedApiSubscriber<ResultContainer<IdentifiedCountryView>>(this) {
                    @Override
                    public void onResult(ResultContainer<IdentifiedCountryView> result) {
                        final IdentifiedCountryView userInfo = result.getResult();
                        // On a null result, empty country or missing terms, requestInProgress is
                        // cleared and the error view is shown so that a retry is possible.
                        if (userInfo == null) {
                            clearRequestInProgress();
                            showErrorView();
                            return;
                        }

                        country = userInfo.getCountry();
                        final TermsInfo termsInfo = userInfo.getTerms();
                        if (TextUtils.isEmpty(country) || termsInfo == null) {
                            clearRequestInProgress();
                            showErrorView();
                            return;
                        }

                        // The country and six terms URLs are cached before the branch below, so
                        // they are stored whether main or the login fragment comes next.
                        PrefKeys.countryCode.setCachedValue(country);
                        PrefKeys.csFormUrl.setCachedValue(termsInfo.getCsFormUrl());
                        PrefKeys.termsUrl.setCachedValue(termsInfo.getTermsUrl());
                        PrefKeys.privacyPolicyUrl.setCachedValue(termsInfo.getPrivacyPolicyUrl());
                        PrefKeys.legalNoticeUrl.setCachedValue(termsInfo.getLegalNoticeUrl());
                        PrefKeys.riskSensitizationUrl.setCachedValue(termsInfo.getRiskSensitizationUrl());
                        PrefKeys.imprintUrl.setCachedValue(termsInfo.getImprintUrl());

                        // Login is skipped only when the server reports that none is needed and
                        // the feature flag allows API access without login.
                        if (!userInfo.isNeedLogin() && FeatureFlags.enableAccessApiWithoutLogin.getValue()) {
                            launchMainActivity();
                            return;
                        }

                        setContentView(R.layout.activity_single_fragment);
                        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.fragment_container, LaunchLoginFragment.startNotificationCheck());
                        transaction.commit();
                        clearRequestInProgress();
                    }

                    private void clearRequestInProgress() {
                        requestInProgress = false;
                    }

                    @Override
                    public boolean onForbidden(HeaderResponse response) {
                        clearRequestInProgress();
                        DialogHelper.showInformWithCallbacks(getContext(),
                                response.getMessage(), (Runnable) null, (Runnable) null);
                        showErrorView();
                        return true;
                    }

                    @Override
                    public boolean onServerError(ApiException e) {
                        // Server errors and errors not handled by the other callbacks share
                        // showFailure.
                        showFailure(e);
                        return true;
                    }

                    @Override
                    public void handleUnhandledError(Throwable error) {
                        showFailure(error);
                    }

                    // Clears the guard, shows the message that ErrorMapper picks for the error
                    // through the config's showRes, and then shows the retry view.
                    private void showFailure(Throwable error) {
                        clearRequestInProgress();
                        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(error), 3_000);
                        showErrorView();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DevConsole.getInstance();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        DevConsole.getInstance();
        return super.onKeyUp(keyCode, event);
    }
}
