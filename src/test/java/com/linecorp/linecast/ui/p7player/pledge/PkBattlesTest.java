package com.linecorp.linecast.ui.p7player.pledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 23: a PK battle that a fan's gift decided shows in the streamer's battle scores, opened by its link. */
@RunWith(RobolectricTestRunner.class)
public class PkBattlesTest {

    @Test
    public void finishedBattleShowsInTheBattleScores() {
        String hana = token(TestAccounts.signUp("token-Hana", "Hana"));
        String hanaStream = goLive(hana, "Night songs");
        String mika = token(TestAccounts.signIn("Mika"));
        String mikaStream = goLive(mika, "Morning talk");

        // Mika invites Hana's stream to a battle, Hana accepts; a fan's Rose (10 coins) reaches Mika during it
        long invitation = TestAccounts.call("POST", "pk/invite", mika, body("streamId", hanaStream))
                .get("pkInvitationId").getAsLong();
        JsonObject accept = new JsonObject();
        accept.addProperty("pkInvitationId", invitation);
        String match = TestAccounts.call("POST", "pk/accept", hana, accept).get("pkMatchId").getAsString();
        JsonObject gift = body("streamId", mikaStream);
        gift.addProperty("itemId", "gift_rose");
        TestAccounts.call("POST", "reaction/sendGift", token(TestAccounts.signUp("token-Yui", "Yui")), gift);
        TestAccounts.call("POST", "pk/closeMatch", mika, body("pkMatchId", match));

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/pkandmissions/pkmatches"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        PledgeScoresFragment scores = Taps.fragment(top, PledgeScoresFragment.class);
        assertEquals(0, ((ViewPager) scores.requireView().findViewById(R.id.viewpager)).getCurrentItem());
        PledgePkScoresFragment battles = Taps.fragment(top, PledgePkScoresFragment.class);
        List<String> rows = Taps.rowTexts(battles.requireView().findViewById(R.id.recycler_view));
        assertTrue(rows.toString(), rows.containsAll(List.of("Hana", top.getString(R.string.liveglobal_battlehistory_desc_win))));
        // the summary: one battle, one win
        Taps.layout(top);
        assertEquals("1", ((TextView) battles.requireView().findViewById(R.id.pk_summary_total_match_text)).getText().toString());
        assertEquals("1", ((TextView) battles.requireView().findViewById(R.id.pk_summary_win_count_text)).getText().toString());
    }

    private static String token(JsonObject loginInfo) {
        return loginInfo.getAsJsonObject("authTokenInfo").get("accessToken").getAsString();
    }

    private static String goLive(String token, String title) {
        return TestAccounts.call("POST", "onair/register", token, body("title", title))
                .getAsJsonObject("urlInfo").get("streamId").getAsString();
    }

    private static JsonObject body(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }
}
