/*
 * Checks that the ranking tab's "by followers" page puts a streamer with more followers above one
 * with fewer. Follows are set up on the server before the app is launched from the launcher
 * intent. The test then taps through to the page and compares where the two names sit in the
 * page's collected texts.
 */
package com.linecorp.linecast.ui.ranking;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the ranking tab's "by followers" page ranks streamers by their followers. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Test
    public void byFollowersRanksStreamersByFollowerCount() {
        String[] aya = TestAccounts.user("Aya", "JP");
        String[] ken = TestAccounts.user("Ken", "JP");
        // The loop gives Ken two followers (Fan1 and Fan2) and Aya one (Fan1 only), so Ken must
        // come before Aya.
        for (String fan : new String[] {"Fan1", "Fan2"}) {
            String[] f = TestAccounts.user(fan, "JP");
            follow(f, ken);
            if (fan.equals("Fan1")) {
                follow(f, aya);
            }
        }
        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        Taps.tap(main.findViewById(R.id.btn_gnb_ranking));
        Screens.settle(main);
        Taps.tap(main.findViewById(R.id.by_followers_text));
        Screens.settle(main);

        List<String> texts = Screens.texts(Taps.fragment(main, ByFollowersFragment.class).getView());
        // indexOf returns -1 for an absent name, so this check makes sure Aya's index is a real
        // position before the order is compared.
        assertTrue(texts.contains("Aya"));
        assertTrue(texts.indexOf("Ken") < texts.indexOf("Aya"));
    }

    /**
     * Element 0 of the streamer's array is sent as the followed id, and element 1 of the
     * follower's array goes where TestAccounts.call takes the caller's token.
     */
    private static void follow(String[] user, String[] streamer) {
        JsonObject body = new JsonObject();
        body.addProperty("streamerId", streamer[0]);
        TestAccounts.call("POST", "user/follow", user[1], body);
    }
}
