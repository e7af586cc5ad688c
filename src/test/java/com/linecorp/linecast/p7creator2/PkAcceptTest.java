package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Job 35, the invitee's side: another streamer on air sends the streamer a PK request; on the new recorder the
 * streamer opens it from the PK page's received list and accepts it on its page: the battle shows on the recorder
 * and the server holds it running for both streams.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class PkAcceptTest {

    @Test
    public void acceptedRequestShowsTheBattleOnBothSides() {
        String[] me = StreamerSession.signIn("riku");
        String[] rival = TestAccounts.user("nagi", "JP");
        String rivalStream = TestAccounts.goLive(rival, "Nagi's room", null);
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        StreamerSession.chatJoined(recorder, recorder.getChatFragment());
        JsonObject invite = inviteTo(me);
        TestAccounts.call("POST", "pk/invite", rival[1], invite);
        Screens.settle(recorder);

        Taps.tap(recorder.findViewById(R.id.btn_pk_frame));
        Screens.settle(recorder);
        Taps.tapRow(Taps.fragment(recorder, BroadCastingPKInviteFragment.class).requireView()
                .findViewById(R.id.receivedRecyclerView), "nagi");
        Screens.settle(recorder);
        View page = Taps.fragment(recorder, BroadCastingPKAcceptFragment.class).requireView();
        assertEquals("Battle request from nagi", ((TextView) page.findViewById(R.id.userName)).getText().toString());
        Taps.tap(page.findViewById(R.id.startBtn));
        Screens.settle(recorder);

        String match = recorder.getPkGameManager().getPkInfoView().getPkMatchId();
        StreamerSession.opponentPlays(recorder, recorder.getCommonPlayerFragment(), rival, match);
        Taps.shown(recorder.findViewById(R.id.container_competitor));
        assertEquals("nagi", ((TextView) recorder.findViewById(R.id.pkCompetitorName)).getText().toString());
        String clock = ((TextView) recorder.findViewById(R.id.pkGameTimeText)).getText().toString();
        assertTrue(clock, clock.matches("0[45]:[0-5][0-9]"));

        // the inviter's side: its stream's match is the running game against the streamer
        JsonObject theirs = TestAccounts.call("GET", "pk/getInfo?pkMatchId=" + match + "&streamId=" + rivalStream,
                rival[1], null);
        assertEquals(theirs.toString(), "LIVE", theirs.get("status").getAsString());
        assertEquals("riku", theirs.getAsJsonObject("pkStream").getAsJsonObject("streamer").get("name").getAsString());
    }

    /**
     * The streamer has a request on the PK page, switches receiving off and on again, and another streamer's request
     * comes while the page stays open: the received list shows that request alone (the first went with the switch).
     */
    @Test
    public void requestAfterReceivingIsSwitchedBackOnShowsAlone() {
        String[] me = StreamerSession.signIn("riku");
        String[] first = TestAccounts.user("nagi", "JP");
        TestAccounts.goLive(first, "Nagi's room", null);
        String[] second = TestAccounts.user("sora", "JP");
        TestAccounts.goLive(second, "Sora's room", null);
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        StreamerSession.chatJoined(recorder, recorder.getChatFragment());
        JsonObject invite = inviteTo(me);
        TestAccounts.call("POST", "pk/invite", first[1], invite);
        Screens.settle(recorder);
        Taps.tap(recorder.findViewById(R.id.btn_pk_frame));
        Screens.settle(recorder);
        View page = Taps.fragment(recorder, BroadCastingPKInviteFragment.class).requireView();
        RecyclerView received = page.findViewById(R.id.receivedRecyclerView);
        assertTrue(Taps.rowTexts(received).toString(), Taps.rowTexts(received).contains("nagi"));

        Taps.tap(page.findViewById(R.id.receivedSwitch));
        Screens.settle(recorder);
        Taps.tap(page.findViewById(R.id.receivedSwitch));
        Screens.settle(recorder);
        TestAccounts.call("POST", "pk/invite", second[1], invite);
        Screens.settle(recorder);

        Taps.shown(received);
        List<String> rows = Taps.rowTexts(received);
        assertTrue(rows.toString(), rows.contains("sora"));
        assertFalse(rows.toString(), rows.contains("nagi"));
    }

    /** A PK invitation to the signed-in streamer's stream. */
    static JsonObject inviteTo(String[] me) {
        JsonObject invite = new JsonObject();
        invite.add("streamId", TestAccounts.call("GET", "onair/verify", me[1], null)
                .getAsJsonObject("urlInfo").get("streamId"));
        return invite;
    }
}
