/*
 * Presents login as a popup. The activity adds a PopupLoginFragment with popup enter and exit
 * animations, and closes when the user touches outside it. The fragment marks the flow as sign-up,
 * reports a "Login - Popup" screen, and finishes the host activity after either a successful or a
 * cancelled login. finish() turns off the window transition, so only the fragment animations play.
 */
package com.linecorp.linecast.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.live.R;

public class LoginPopupActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        if (savedInstanceState == null) {
            PopupLoginFragment loginFragment = new PopupLoginFragment();

            // commitAllowingStateLoss lets the add go through without throwing even if the activity
            // state has already been saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)
                    .add(R.id.container, loginFragment)
                    .commitAllowingStateLoss();
        }

        setFinishOnTouchOutside(true);
    }

    @Override
    public void finish() {
        super.finish();

        // Passing 0 for both enter and exit disables the activity transition after finishing.
        overridePendingTransition(0, 0);
    }

    public static final class PopupLoginFragment extends BaseLoginFragment {
        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Set after super.onActivityCreated returns, so code inside that base method still
            // sees the field's earlier value.
            preventRestartAppAfterLogin = true;

            LineCastApp.getEventTracker().logPage("Login - Popup");
        }

        @Override
        public final void onLoginSuccess(SnsType snsType) {
            super.onLoginSuccess(snsType);

            startNotificationCheck();
        }

        @Override
        public final void onLoginCancel() {
            super.onLoginCancel();

            startNotificationCheck();
        }

        /**
         * Only finishes the host activity. getActivity() is null once the fragment is detached,
         * and then nothing happens.
         */
        private void startNotificationCheck() {
            Activity activity = getActivity();

            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        protected final int getLayoutId() {
            return R.layout.fragment_login_popup;
        }
    }
}
