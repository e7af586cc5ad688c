package com.linecorp.linecast.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.apiclient.p7model.SnsAuthRequest;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.ui.auth.signup.SignUpActivity;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localapi.Accounts;

/**
 * Job 4: a new SNS user reads and accepts the terms and the privacy policy, and is signed up; home then offers the
 * optional profile step, where the user picks a gender and gets the reward coins it offered.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** The SNS sign-in screen once its SDK has handed over a token (the SDK stand-ins never do). */
    public static class SignedInBySns extends SnsLoginActivity {
    }

    @Test
    public void newUserAcceptsTheTermsAndIsSignedUp() {
        // the app starts as a guest and learns where its terms are
        Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        SignedInBySns login = Robolectric.buildActivity(SignedInBySns.class).setup().get();
        login.authenticate(new SnsAuthRequest("twitter-token", "secret", SnsType.TWITTER, "44010", "device"));
        Intent eulaIntent = Screens.settle(login);
        assertEquals(EulaActivity.class.getName(), eulaIntent.getComponent().getClassName());

        Activity eula = Robolectric.buildActivity(EulaActivity.class, eulaIntent).setup().get();
        WebView page = eula.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(TestLineCastApp.server().url() + "pages/terms"));
        shadowOf(page).performSuccessfulPageLoadClientCallbacks(); // the privacy page loads before it is agreed to
        Taps.tap(eula.findViewById(R.id.agree));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(TestLineCastApp.server().url() + "pages/privacy"));
        shadowOf(Looper.getMainLooper()).idle();
        Taps.tap(eula.findViewById(R.id.agree));
        assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());

        shadowOf(login).receiveResult(eulaIntent, Activity.RESULT_OK, null);
        Screens.settle(login);

        assertTrue(LoginHelper.isLoggedIn());
        assertEquals("10", LineCastApp.getSession().getSignUpRewardCoins()); // the optional step's "get 10 coins"
        assertEquals(LineCastApp.getSession().getUserId(), TestAccounts.call("GET", "user/getUserAppData",
                LineCastApp.getSession().getApiToken(), null).get("userId").getAsString());
    }

    @Test
    public void newUserPicksAGenderInTheOptionalStep() {
        Accounts.privacyPolicy(false);
        String me = Accounts.login("Yuna");
        LineCastApp.getSession().setSignUpUserId(me); // as the sign-up screen leaves it
        int coins = Accounts.coins(me);

        Activity optional = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(SignUpActivity.class, optional.getClass());
        Taps.tap(optional.findViewById(R.id.signup_gender_female));
        Taps.tap(optional.findViewById(R.id.signup_done));
        Screens.settle(optional);

        assertEquals("FEMALE", Accounts.user(me).get("gender").getAsString());
        assertEquals(coins + 10, Accounts.coins(me));
    }
}
