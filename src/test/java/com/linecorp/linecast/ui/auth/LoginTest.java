/*
 * Checks two session flows against the server. A stale access token is swapped through the refresh
 * token when the app launches. Logging out through the account settings screen clears the local
 * token and makes the server refuse the old one. Both tests read and change the shared session
 * held by LineCastApp.
 */
package com.linecorp.linecast.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: token refresh against the server, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void expiredAccessTokenIsRefreshedAndTheRequestRetried() {
        JsonObject account = TestAccounts.signIn("refresh");
        String refreshToken = LineCastApp.getSession().getRefreshToken();
        // Only the access token is replaced; the refresh token read above stays valid, so the
        // app's first call after launch is refused and has to refresh.
        LineCastApp.getSession().setApiToken("expired-token");

        Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        String token = LineCastApp.getSession().getApiToken();
        assertNotEquals("expired-token", token);
        // Refresh must rotate both tokens, not only the access token.
        assertNotEquals(refreshToken, LineCastApp.getSession().getRefreshToken());
        // the new token is one the server takes, and names the same user
        assertEquals(account.getAsJsonObject("authTokenInfo").get("userId").getAsString(),
                TestAccounts.call("GET", "user/getUserAppData", token, null).get("userId").getAsString());
    }

    @Test
    public void logoutFromAccountSettingsEndsTheSessionOnBothSides() {
        TestAccounts.signIn("logout");
        String token = LineCastApp.getSession().getApiToken();
        Activity settings = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/account")));

        // Logout asks for confirmation, so the positive button of the latest dialog is tapped
        // after the screen settles.
        Taps.tap(settings.findViewById(R.id.logout_container));
        Screens.settle(settings);
        Dialog confirm = ShadowDialog.getLatestDialog();
        Taps.tap(confirm.findViewById(R.id.popup_btn_positive));
        Screens.settle(settings);

        assertNull(LineCastApp.getSession().getApiToken());
        // The old token, read before logout, must now make the server call fail, which the test
        // expects TestAccounts.call to report as IllegalStateException.
        assertThrows(IllegalStateException.class, () -> TestAccounts.call("GET", "user/getUserAppData", token, null));
    }
}
