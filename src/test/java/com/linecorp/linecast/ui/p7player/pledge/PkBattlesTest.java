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
        String[] mika = TestAccounts.user("Mika", "JP");
        battleWonByAFansRose(mika, "Hana");
        TestAccounts.signIn(TestAccounts.user("Kei", "JP"), "Kei");

        Activity page = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://user/" + mika[0]))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        Taps.layout(page);
        Taps.tap(page.findViewById(R.id.pledge_menu));
        Activity top = Screens.launch(Screens.settle(page));

        assertBattleScores(top, "Hana");
    }

    @Test
    public void pkMatchesLinkOpensTheBattlesTab() {
        String[] rin = TestAccounts.user("Rin", "JP");
        battleWonByAFansRose(rin, "Sora");
        TestAccounts.signIn(rin, "Rin");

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
     * The winner invites the opponent's stream to a battle, the opponent accepts, both are ready, a fan's Rose (10 coins) reaches
     * the winner during it, and the winner closes it (into its break) and then the match.
     */
    private static void battleWonByAFansRose(String[] winner, String loser) {
        String[] opponent = TestAccounts.user(loser, "JP");
        String winnerStream = TestAccounts.goLive(winner, "Morning talk", null);
        String opponentStream = TestAccounts.goLive(opponent, "Night songs", null);

        long invitation = TestAccounts.call("POST", "pk/invite", winner[1], body("streamId", opponentStream))
                .get("pkInvitationId").getAsLong();
        JsonObject accept = new JsonObject();
        accept.addProperty("pkInvitationId", invitation);
        String match = TestAccounts.call("POST", "pk/accept", opponent[1], accept).get("pkMatchId").getAsString();
        TestAccounts.call("POST", "pk/ready", winner[1], body("pkMatchId", match));
        TestAccounts.call("POST", "pk/ready", opponent[1], body("pkMatchId", match));
        JsonObject gift = body("streamId", winnerStream);
        gift.addProperty("itemId", "gift_rose");
        TestAccounts.call("POST", "reaction/sendGift", TestAccounts.user("Fan", "JP")[1], gift);
        TestAccounts.call("POST", "pk/closeMatch", winner[1], body("pkMatchId", match));
        TestAccounts.call("POST", "pk/closeMatch", winner[1], body("pkMatchId", match)); // in the break: the match ends
    }

    private static JsonObject body(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }
}
