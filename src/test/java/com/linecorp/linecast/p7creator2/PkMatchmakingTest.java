package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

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

import java.util.function.Supplier;

/**
 * Job 35: on air, the streamer opens the PK page from the menu and asks for a random match: the server finds the
 * other streamer on air and the invitation to that streamer is the streamer's open request, which the PK page shows
 * when opened again; there the streamer cancels it. Once the other streamer accepts, the battle shows. When the game
 * ends the battle's break shows Rematch: the streamer taps it, the other streamer takes it, and the next game runs;
 * or the other streamer offers the rematch first, and the streamer takes it on the offer's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class PkMatchmakingTest {

    @Test
    public void randomMatchInvitesTheOtherStreamerOnAir() {
        String[] me = StreamerSession.signIn("riku");
        Activity recorder = randomMatchInvitesTheOtherStreamer(me, TestAccounts.user("nagi", "JP"),
                StreamerSession::onAir, BroadCastingPKInviteFragment.class);

        Taps.tap(recorder.findViewById(R.id.btn_pk_frame));
        Screens.settle(recorder);
        View page = Taps.fragment(recorder, BroadCastingPKInviteFragment.class).requireView();
        assertEquals("nagi", ((TextView) page.findViewById(R.id.requestUserName)).getText().toString());

        Taps.tap(page.findViewById(R.id.requestCancel));
        Screens.settle(recorder);
        assertTrue(openRequest(recorder, me[1], false).get("pkInvitationId").isJsonNull());
    }

    @Test
    public void acceptedRequestShowsTheBattleOnTheInvitersRecorder() {
        String[] rival = TestAccounts.user("nagi", "JP");
        BroadCastingMainActivity2 recorder = battle(StreamerSession.signIn("riku"), rival);
        Taps.shown(recorder.findViewById(R.id.container_competitor));
        assertEquals("nagi", ((TextView) recorder.findViewById(R.id.pkCompetitorName)).getText().toString());
        String clock = ((TextView) recorder.findViewById(R.id.pkGameTimeText)).getText().toString();
        assertTrue(clock, clock.matches("0[45]:[0-5][0-9]"));
    }

    @Test
    public void battleEndsIntoItsBreakAndARematchStarts() {
        String[] me = StreamerSession.signIn("riku");
        String[] rival = TestAccounts.user("nagi", "JP");
        BroadCastingMainActivity2 recorder = battle(me, rival);
        JsonObject match = match(recorder, me);

        // the rival ends the game: the break keeps the match on the stream and shows Rematch, which the streamer taps
        TestAccounts.call("POST", "pk/closeMatch", rival[1], match);
        Screens.settle(recorder);
        assertEquals(match.get("pkMatchId"), TestAccounts.call("GET", "onair/getCurrentInfo?streamId="
                + recorder.getStreamIdString(), me[1], null).get("pkMatchId"));
        View rematch = recorder.findViewById(R.id.pkRematchText);
        Taps.tap(rematch);
        Screens.settle(recorder);

        // the rival takes the offer: the next game of the match runs, and Rematch goes
        TestAccounts.call("POST", "pk/rematch", rival[1], match);
        secondGameRuns(recorder, me, match, rematch);
        Taps.shown(recorder.findViewById(R.id.container_competitor));
    }

    @Test
    public void rematchOfferedFirstByTheRivalIsTakenOnItsPage() {
        String[] me = StreamerSession.signIn("riku");
        String[] rival = TestAccounts.user("nagi", "JP");
        BroadCastingMainActivity2 recorder = battle(me, rival);
        JsonObject match = match(recorder, me);

        // the rival ends the game and offers the rematch first: the offer opens on the streamer's recorder, who takes it
        TestAccounts.call("POST", "pk/closeMatch", rival[1], match);
        Screens.settle(recorder);
        TestAccounts.call("POST", "pk/rematch", rival[1], match);
        for (int i = 0; i < 10 && Taps.fragment(recorder, BroadCastingPKAcceptFragment.class) == null; i++) {
            Screens.settle(recorder);
        }
        View page = Taps.fragment(recorder, BroadCastingPKAcceptFragment.class).requireView();
        assertEquals("Battle request from nagi", ((TextView) page.findViewById(R.id.userName)).getText().toString());
        Taps.tap(page.findViewById(R.id.startBtn));

        // the next game of the match runs, and the break's Rematch goes
        View rematch = recorder.findViewById(R.id.pkRematchText);
        secondGameRuns(recorder, me, match, rematch);
    }

    /** The streamer turns the phone on the PK page's pick settings: the recorder is made again and its PK page opens. */
    @Test
    public void pkPageOpensAgainAfterATurnOfThePhone() {
        StreamerSession.signIn("riku");
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        Taps.tap(recorder.findViewById(R.id.btn_pk_frame));
        Screens.settle(recorder);
        Taps.tap(Taps.fragment(recorder, BroadCastingPKInviteFragment.class).requireView().findViewById(R.id.pickBtn));
        Screens.settle(recorder);

        recorder.recreate();
        Screens.settle(recorder);
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown != recorder && shown instanceof BroadCastingMainActivity2) {
                Taps.tap(shown.findViewById(R.id.btn_pk_frame));
                Screens.settle(shown);
                Taps.shown(Taps.fragment(shown, BroadCastingPKInviteFragment.class).requireView());
                return;
            }
        }
        throw new AssertionError("the recorder was not made again");
    }

    /** The streamer's running match, as the request body that names it. */
    private static JsonObject match(BroadCastingMainActivity2 recorder, String[] me) {
        JsonObject match = new JsonObject();
        match.add("pkMatchId", TestAccounts.call("GET", "onair/getCurrentInfo?streamId=" + recorder.getStreamIdString(),
                me[1], null).get("pkMatchId"));
        return match;
    }

    /** The match's second game runs, and the break's Rematch goes. */
    private static void secondGameRuns(BroadCastingMainActivity2 recorder, String[] me, JsonObject match, View rematch) {
        for (int i = 0; i < 10 && rematch.getVisibility() == View.VISIBLE; i++) {
            Screens.settle(recorder);
        }
        assertEquals(View.GONE, rematch.getVisibility());
        JsonObject game = TestAccounts.call("GET", "pk/getInfo?pkMatchId=" + match.get("pkMatchId").getAsString()
                + "&streamId=" + recorder.getStreamIdString(), me[1], null);
        assertEquals("LIVE", game.get("status").getAsString());
        assertEquals(2, game.getAsJsonObject("pkGameInfo").get("roundNo").getAsInt());
    }

    /** The new recorder of the streamer (me) in a battle with the rival, whom its random match invited. */
    public static BroadCastingMainActivity2 battle(String[] me, String[] rival) {
        BroadCastingMainActivity2 recorder = (BroadCastingMainActivity2) randomMatchInvitesTheOtherStreamer(me, rival,
                StreamerSession::onAir, BroadCastingPKInviteFragment.class);
        StreamerSession.chatJoined(recorder, recorder.getChatFragment());

        JsonObject accept = new JsonObject();
        accept.add("pkInvitationId", openRequest(recorder, me[1], true).get("pkInvitationId"));
        String match = TestAccounts.call("POST", "pk/accept", rival[1], accept).get("pkMatchId").getAsString();
        Screens.settle(recorder);
        StreamerSession.opponentPlays(recorder, recorder.getCommonPlayerFragment(), rival, match);
        return recorder;
    }

    /**
     * The match's first steps in the recorder that onAir takes on air, whose PK page is of the given class: the
     * rival is on air, the PK page's random match invites that streamer. Returns the recorder.
     */
    public static Activity randomMatchInvitesTheOtherStreamer(String[] me, String[] rival,
            Supplier<? extends Activity> onAir, Class<? extends Fragment> pkPage) {
        TestAccounts.goLive(rival, "Nagi's room", null);

        Activity recorder = onAir.get();

        Taps.tap(recorder.findViewById(R.id.btn_pk_frame));
        Screens.settle(recorder);
        Taps.tap(Taps.fragment(recorder, pkPage).requireView().findViewById(R.id.randomBtn));
        Screens.settle(recorder);

        JsonObject request = openRequest(recorder, me[1], true);
        assertTrue(request.toString(), request.get("pkInvitationId").isJsonPrimitive());
        assertEquals(rival[0], request.getAsJsonObject("streamer").get("id").getAsString());
        return recorder;
    }

    /**
     * The streamer's PK request on the server once it is open (or closed, as asked), or as it stands after ten
     * settles of the recorder: the invitation goes to the server on the app's own threads, which a busy machine may
     * keep past one settle.
     */
    public static JsonObject openRequest(Activity recorder, String token, boolean open) {
        JsonObject request = TestAccounts.call("GET", "pk/getRequestInfo", token, null);
        for (int i = 0; i < 10 && request.get("pkInvitationId").isJsonPrimitive() != open; i++) {
            Screens.settle(recorder);
            request = TestAccounts.call("GET", "pk/getRequestInfo", token, null);
        }
        return request;
    }
}
