package com.linecorp.linecast.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 53: a browser link opens an event page in the in-app browser, with the viewer's access token as a cookie. */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {

    @Test
    public void eventLinkOpensThePageInTheInAppBrowser() {
        String token = TestAccounts.signIn("viewer").getAsJsonObject("authTokenInfo").get("accessToken").getAsString();
        // The event page's URL is built from the test server's URL, so the loaded URL can be
        // compared with it exactly.
        String event = TestLineCastApp.server().url() + "pages/event?id=3";

        // The link carries the page URL, the title to show, and login=true, the flag under which
        // the token cookie is expected.
        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("linecast")
                .authority("browser").appendQueryParameter("url", event).appendQueryParameter("title", "Summer event")
                .appendQueryParameter("login", "true").build()).addCategory(Intent.CATEGORY_BROWSABLE));

        assertEquals(P7WebViewActivity.class, top.getClass());
        assertTrue(Screens.texts(top).contains("Summer event"));
        assertEquals(event, shadowOf(((P7WebViewActivity) top).p7WebView.getWebView()).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(top.getString(R.string.iab_cookie_domain));
        // The cookie string is the failure message, so a mismatch shows what was stored. The null
        // check comes first so that contains is never called on a missing cookie.
        assertTrue(String.valueOf(cookie), cookie != null && cookie.contains("iat=" + token));
    }
}
