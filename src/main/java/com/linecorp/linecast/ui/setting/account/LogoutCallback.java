/*
 * Handles the server's reply to a logout request made from AccountSettingFragment. Each handler
 * checks that the fragment is still alive before touching the UI. When the server asks for
 * confirmation, the user is asked again with a different message, and the logout is resent with
 * true as the first argument and a new LogoutCallback. On success it shows a toast and restarts
 * the app, then clears the login state and logs the event.
 */
package com.linecorp.linecast.ui.setting.account;

import android.content.Context;
import android.widget.Toast;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.ApiErrorType;
import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.apiclient.callback.ApiCallback2;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.apiclient.p7model.LogoutRequest;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.util.AppRestarter;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.LoginUtils;
import com.linecorp.live.R;

final class LogoutCallback extends ApiCallback2 {
    final AccountSettingFragment fragment;

    LogoutCallback(AccountSettingFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public boolean onApiError(ApiError2 apiError) {
        // Whatever the error, the general error text is shown, and both branches report the error
        // as handled by returning true.
        if (ComponentUtils.isFragmentAlive(fragment)) {
            LineCastApp.getConfig().show(LineCastApp.getInstance().getString(
                    ErrorMessages.stringResForCode(ApiErrorType.GENERAL_ERROR)),
                    Toast.LENGTH_SHORT, -1);
            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean onConfirmationRequired() {
        if (ComponentUtils.isFragmentAlive(fragment)) {
            DialogHelper.showConfirmDialog(getContext(),

                    fragment.getString(R.string.settings_account_alert_coin_logout),
                    new DialogAction(fragment.getString(R.string.common_logout)) {
                        @Override
                        public void run() {
                            // The resend uses a fresh callback for the same fragment, so another
                            // confirmation request from the server would show this dialog again.
                            P7UserService.requestLogout(new LogoutRequest(true, LineCastApp.getSession().getDeviceToken()),
                                    new LogoutCallback(fragment, fragment.getContext()));
                        }
                    },
                    DialogAction.cancelAction());

            return true;
        } else {
            return true;
        }
    }

    @Override
    public void onSuccess(Object resultContainer) {
        // The toast and restart run only while the fragment is alive, but clearing the login state
        // and tracking always run.
        if (ComponentUtils.isFragmentAlive(fragment)) {
            LineCastApp.getConfig().showRes(R.string.common_error_logout, Toast.LENGTH_SHORT);
            AppRestarter.restartApp(fragment.getActivity());
        }

        LoginUtils.clearLoginState();
        LineCastApp.getEventTracker().logAction("Settings - Account", "Logout");
    }
}
