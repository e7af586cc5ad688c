/*
 * Checks the account screen in two cases. For an account with Twitter linked, the Twitter switch
 * is on, Google's is off and the token is shown; deleting the account through the agree step and a
 * confirmation dialog signs the user out and frees the Twitter account on the server. Tapping an
 * account's only linked Twitter entry shows a refusal message, and Twitter stays linked on the
 * server. Server state is read through TestAccounts.call.
 */
package com.linecorp.linecast.ui.setting.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Checkable;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.SingleFragmentActivity;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Job 51: the account screen: linked SNS accounts (the last one stays linked) and deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {

    @Test
    public void linkedAccountIsShownAndTheAccountCanBeDeleted() {
        TestAccounts.signIn("carol");
        Activity account = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/account")));
        // The test expects carol's account to have Twitter linked and Google not.
        assertTrue(((Checkable) account.findViewById(R.id.twitter_switch)).isChecked());
        assertFalse(((Checkable) account.findViewById(R.id.google_switch)).isChecked());
        // The linked account's token string appears among the screen's texts.
        assertTrue(Screens.texts(account).contains("token-carol"));

        Taps.tap(account.findViewById(R.id.delete_account_view));
        SingleFragmentActivity delete = (SingleFragmentActivity) Screens.launch(Screens.settle(account));
        assertTrue(delete.currentFragment instanceof AccountDeleteFragment);
        // Deletion takes two taps: the agree control on the delete screen, then the positive
        // button of the confirmation dialog.
        Taps.tap(delete.findViewById(R.id.delete_account_agree));
        Screens.settle(delete);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        Screens.settle(delete);

        // After deletion the app must report no logged-in user.
        assertFalse(LoginHelper.isLoggedIn());
        // the SNS account is free again: signing in with it needs a new sign-up
        JsonObject auth = new JsonObject();
        auth.addProperty("snsType", "TWITTER");
        auth.addProperty("token", "token-carol");
        // Authenticating with the same Twitter token and no API token returns needSignUp true,
        // showing that no user holds this SNS account any more.
        assertTrue(TestAccounts.call("POST", "user/authenticate", null, auth).get("needSignUp").getAsBoolean());
    }

    @Test
    public void theOnlyLinkedAccountIsNotUnlinked() {
        TestAccounts.signIn("frank");
        Activity account = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/account")));

        // Twitter is frank's only linked account, so tapping it must not unlink it.
        Taps.tap(account.findViewById(R.id.twitter_container));
        Screens.settle(account);

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.popup_tv_content);
        // The dialog must show the disconnect alert string, the refusal shown instead of
        // unlinking.
        assertEquals(account.getString(R.string.settings_account_disconnect_alret), message.getText().toString());
        // TWITTER still being in the server's SNS accounts shows nothing was unlinked.
        assertTrue(TestAccounts.call("GET", "user/getSnsAccount", LineCastApp.getSession().getApiToken(), null)
                .has("TWITTER"));
    }
}
