package com.linecorp.linecast.ui.p7player.pledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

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

/**
 * Job 23: a PK battle that a fan's gift decided shows in the winner's battle scores: to a viewer from the
 * streamer's page, and to the streamer by the app's pkmatches link.
 */
@RunWith(RobolectricTestRunner.class)
public class PkBattlesTest {

    @Test
    public void viewerSeesTheStreamersBattleFromTheStreamerPage() {
        String mika = battleWonByAFansRose(TestAccounts.signUp("token-Mika", "Mika"), "Hana", "Yui");
        TestAccounts.signIn("Kei");

        Activity page = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://user/" + mika))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        Taps.layout(page);
        page.findViewById(R.id.pledge_menu).performClick();
        Activity top = Screens.launch(Screens.settle(page));

        assertBattleScores(top, "Hana");
    }

    @Test
    public void pkMatchesLinkOpensTheBattlesTab() {
        battleWonByAFansRose(TestAccounts.signIn("Rin"), "Sora", "Nao");

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/pkandmissions/pkmatches"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        PledgeScoresFragment scores = Taps.fragment(top, PledgeScoresFragment.class);
        assertEquals(0, ((ViewPager) scores.requireView().findViewById(R.id.viewpager)).getCurrentItem());
        assertBattleScores(top, "Sora");
    }

    /** One battle won, against the opponent, as the battles tab lists it. */
    private static void assertBattleScores(Activity top, String opponent) {
        PledgePkScoresFragment battles = Taps.fragment(top, PledgePkScoresFragment.class);
        List<String> rows = Taps.rowTexts(battles.requireView().findViewById(R.id.recycler_view));
        assertTrue(rows.toString(), rows.containsAll(List.of(opponent, top.getString(R.string.liveglobal_battlehistory_desc_win))));
        Taps.layout(top);
        assertEquals("1", ((TextView) battles.requireView().findViewById(R.id.pk_summary_total_match_text)).getText().toString());
        assertEquals("1", ((TextView) battles.requireView().findViewById(R.id.pk_summary_win_count_text)).getText().toString());
    }

    /**
     * The winner invites the opponent's stream to a battle, the opponent accepts, a fan's Rose (10 coins) reaches
     * the winner during it, and the winner closes it. Returns the winner's user id.
     */
    private static String battleWonByAFansRose(JsonObject winner, String loser, String fan) {
        JsonObject winnerTokens = winner.getAsJsonObject("authTokenInfo");
        String w = winnerTokens.get("accessToken").getAsString();
        String l = token(TestAccounts.signUp("token-" + loser, loser));
        String winnerStream = goLive(w, "Morning talk");
        String loserStream = goLive(l, "Night songs");

        long invitation = TestAccounts.call("POST", "pk/invite", w, body("streamId", loserStream))
                .get("pkInvitationId").getAsLong();
        JsonObject accept = new JsonObject();
        accept.addProperty("pkInvitationId", invitation);
        String match = TestAccounts.call("POST", "pk/accept", l, accept).get("pkMatchId").getAsString();
        JsonObject gift = body("streamId", winnerStream);
        gift.addProperty("itemId", "gift_rose");
        TestAccounts.call("POST", "reaction/sendGift", token(TestAccounts.signUp("token-" + fan, fan)), gift);
        TestAccounts.call("POST", "pk/closeMatch", w, body("pkMatchId", match));
        return winnerTokens.get("userId").getAsString();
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
