package com.linecorp.linecast.ui.streamerpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localapi.Accounts;

/** Job 12: a user link opens the streamer's page with the profile and past broadcasts; its Follow follows. */
@RunWith(RobolectricTestRunner.class)
public class StreamerPageTest {

    @Test
    public void userLinkOpensStreamerPageWithBroadcasts() {
        String[] mika = TestAccounts.user("Mika", "JP");
        String stream = TestAccounts.goLive(mika, "Sunday cooking", null);
        JsonObject end = new JsonObject();
        end.addProperty("streamId", stream);
        // Ending the stream makes it a past broadcast, which the page must list by its title.
        TestAccounts.call("POST", "onair/end", mika[1], end);

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://user/" + mika[0]))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        List<String> texts = Screens.texts(top);
        assertTrue(texts.contains("Mika"));
        assertTrue(texts.contains("Sunday cooking"));
    }

    @Test
    public void followOnTheUserPageFollowsTheStreamer() {
        String[] mika = TestAccounts.user("Mika", "JP");
        // Yuna is logged in as the viewer whose follows are checked after the tap.
        String me = Accounts.login("Yuna");
        Activity page = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://user/" + mika[0]))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        Taps.tap(page.findViewById(R.id.follow_button));
        Screens.settle(page);

        // Exactly one follow, of Mika's id, must be on record for Yuna.
        assertEquals(List.of(mika[0]), Accounts.following(me));
        // After the tap the page must show the "following" label.
        assertTrue(Screens.texts(page).contains(page.getString(R.string.following_btn)));
    }
}
