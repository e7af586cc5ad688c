package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.p7creator2.PkMatchmakingTest;
import com.linecorp.linecast.ui.p7player.dialog.PlayerPKRankingDialogFragment;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 35, the legacy path: on air in the legacy recorder, the streamer opens the PK page from the menu and asks for
 * a random match, or picks the opponent from the streamers on air: the server finds or takes that streamer and the
 * invitation to that streamer is the streamer's open request. Once the opponent accepts, the opponent's half of the
 * screen and the score bar with the opponent's name show; once both play the other, the battle's clock runs, and the
 * rival's star opens the rival's fan ranking.
 * Another streamer's request reaches the recorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class LegacyPkMatchmakingTest {

    @Test
    public void randomMatchInvitesTheOtherStreamerOnAir() {
        PkMatchmakingTest.randomMatchInvitesTheOtherStreamer(StreamerSession.signIn("riku"),
                TestAccounts.user("nagi", "JP"), StreamerSession::legacyOnAir, BroadCastingPKInviteFragment.class);
    }

    @Test
    public void pickedOpponentIsInvitedAndTheBattleStarts() {
        String[] me = StreamerSession.signIn("riku");
        String[] rival = TestAccounts.user("nagi", "JP");
        TestAccounts.goLive(rival, "Nagi's room", null);
        BroadCastingMainActivity recorder = StreamerSession.legacyOnAir();

        Taps.tap(recorder.findViewById(R.id.btn_pk_frame));
        Screens.settle(recorder);
        Taps.tap(Taps.fragment(recorder, BroadCastingPKInviteFragment.class).requireView().findViewById(R.id.pickBtn));
        Screens.settle(recorder);
        View pick = Taps.fragment(recorder, BroadCastingPKPickFragment.class).requireView();
        Taps.tap(pick.findViewById(R.id.fiveMinBtn)); // a battle the stream's remaining time holds: nothing to answer
        Taps.tap(pick.findViewById(R.id.pickBtn));
        Screens.settle(recorder);
        Taps.tapRow(Taps.fragment(recorder, BroadCastingPKPickFragment.PickListFragment.class).requireView()
                .findViewById(R.id.recycler_view), "nagi"); // a tap on the opponent's row picks it
        Screens.settle(recorder);

        JsonObject request = PkMatchmakingTest.openRequest(recorder, me[1], true);
        assertEquals(rival[0], request.getAsJsonObject("streamer").get("id").getAsString());

        JsonObject accept = new JsonObject();
        accept.add("pkInvitationId", request.get("pkInvitationId"));
        String match = TestAccounts.call("POST", "pk/accept", rival[1], accept).get("pkMatchId").getAsString();
        Screens.settle(recorder);
        Taps.shown(recorder.findViewById(R.id.container_competitor));
        assertEquals("nagi", ((TextView) recorder.findViewById(R.id.pkCompetitorName)).getText().toString());

        // both players play the other side: the game starts, the score bar names the streamer and counts down
        StreamerSession.opponentPlays(recorder, recorder.playerFragment, rival, match);
        assertEquals("riku", ((TextView) recorder.findViewById(R.id.pkMyName)).getText().toString());
        String clock = ((TextView) recorder.findViewById(R.id.pkGameTimeText)).getText().toString();
        assertTrue(clock, clock.matches("0[45]:[0-5][0-9]"));

        // the rival's star opens the rival's fan ranking of the battle
        Taps.tap(recorder.findViewById(R.id.pkCompetitorFanRanking));
        Screens.settle(recorder);
        PlayerPKRankingDialogFragment ranking = Taps.fragment(recorder, PlayerPKRankingDialogFragment.class);
        assertTrue(String.valueOf(ranking), ranking != null
                && Screens.texts(ranking.requireDialog().getWindow().getDecorView()).contains("nagi"));
    }

    @Test
    public void incomingRequestShowsUntilCancelled() {
        String[] me = StreamerSession.signIn("riku");
        String[] rival = TestAccounts.user("nagi", "JP");
        TestAccounts.goLive(rival, "Nagi's room", null);
        BroadCastingMainActivity recorder = StreamerSession.legacyOnAir();
        StreamerSession.chatJoined(recorder, recorder.chatFragment);
        JsonObject invite = new JsonObject();
        invite.add("streamId", TestAccounts.call("GET", "onair/verify", me[1], null)
                .getAsJsonObject("urlInfo").get("streamId"));
        JsonObject request = TestAccounts.call("POST", "pk/invite", rival[1], invite);
        Screens.settle(recorder);

        Taps.tap(recorder.findViewById(R.id.btn_pk_frame));
        Screens.settle(recorder);
        View page = Taps.fragment(recorder, BroadCastingPKInviteFragment.class).requireView();
        assertTrue(Screens.texts(page.findViewById(R.id.receivedRecyclerView)).contains("nagi"));

        JsonObject cancel = new JsonObject();
        cancel.add("pkInvitationId", request.get("pkInvitationId"));
        TestAccounts.call("POST", "pk/cancel", rival[1], cancel);
        Screens.settle(recorder);
        assertEquals(View.VISIBLE, page.findViewById(R.id.receivedEmptyView).getVisibility());
    }
}
