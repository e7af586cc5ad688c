/*
 * Has one user follow another through the API, then launches the app and checks the badge, the
 * inbox row, the server's unread count and the page the row opens.
 */
package com.linecorp.linecast.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.streamerpage.StreamerPageEndFragment;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: a new notification shows as a badge on the home screen and as a row in the inbox; a tap opens its link. */
@RunWith(RobolectricTestRunner.class)
public class NotificationInboxTest {

    @Test
    public void newFollowerIsBadgedAndListed() {
        // alice's and bob's ids and tokens are taken from the authTokenInfo in each response.
        JsonObject alice = TestAccounts.signIn("alice");
        JsonObject bob = TestAccounts.signUp("token-bob", "bob");
        JsonObject follow = new JsonObject();
        follow.addProperty("streamerId", alice.getAsJsonObject("authTokenInfo").get("userId").getAsString());
        TestAccounts.call("POST", "user/follow", bob.getAsJsonObject("authTokenInfo").get("accessToken").getAsString(), follow);

        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        TextView badge = main.findViewById(R.id.new_icon);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Bob's follow is the only notification, so the badge count is 1.
        assertEquals("1", badge.getText().toString());

        // The inbox is opened from its own link rather than from the badge.
        Activity inbox = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://notifications")));
        assertTrue(Screens.texts(inbox).toString(), Screens.texts(inbox).contains("bob started following you"));
        // read once listed: the badge is cleared and the server counts nothing unread
        Screens.settle(main);
        // The badge only changes after the home screen is settled, and it ends INVISIBLE rather
        // than GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(0, TestAccounts.call("GET", "notification/getNewCount", LineCastApp.getSession().getApiToken(), null)
                .get("unreadCount").getAsInt());
        // the row's link opens the follower's page
        Taps.tapText(inbox, "bob started following you");
        // Settling the inbox returns the intent started by the row tap, and that intent opens the
        // follower's page.
        Activity page = Screens.launch(Screens.settle(inbox));
        assertNotNull(Taps.fragment(page, StreamerPageEndFragment.class));
    }
}
