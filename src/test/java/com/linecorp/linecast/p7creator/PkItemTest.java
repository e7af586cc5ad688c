package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.p7creator2.BroadCastingMainActivity2;
import com.linecorp.linecast.p7creator2.PkMatchmakingTest;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.linecast.ui.p7player.dialog.PlayerPKItemBoxDialogFragment;
import com.linecorp.live.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Job 23 in a battle (job 35): a viewer of the streamer's stream buys the running game's item box from the player;
 * its item, the box's bomb on the other side, reaches the battle: the streamer's recorder, legacy or new, gives its
 * own side more of the split screen, and the viewer's chat tells who used it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
// the new recorder's test first: the legacy recorder's turns the new recorder off for the rest of the process
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PkItemTest {

    @Test
    public void boughtBombShiftsTheRecordersSplit() throws InterruptedException {
        String[] me = StreamerSession.signIn("riku");
        String[] rival = TestAccounts.user("nagi", "JP");
        BroadCastingMainActivity recorder = (BroadCastingMainActivity) PkMatchmakingTest.randomMatchInvitesTheOtherStreamer(
                me, rival, StreamerSession::legacyOnAir, BroadCastingPKInviteFragment.class);
        StreamerSession.chatJoined(recorder, recorder.chatFragment);
        JsonObject accept = new JsonObject();
        accept.add("pkInvitationId", PkMatchmakingTest.openRequest(recorder, me[1], true).get("pkInvitationId"));
        String match = TestAccounts.call("POST", "pk/accept", rival[1], accept).get("pkMatchId").getAsString();
        Screens.settle(recorder);
        StreamerSession.opponentPlays(recorder, recorder.playerFragment, rival, match);
        ConstraintLayout.LayoutParams split = (ConstraintLayout.LayoutParams) recorder.findViewById(R.id.videoSizeGuideLine)
                .getLayoutParams();
        assertEquals(0.5f, split.guidePercent, 0.01f);

        viewerBuysTheBox(recorder.getCurrentStreamId(), () -> split.guidePercent > 0.5f,
                () -> "the streamer's side: " + split.guidePercent);
    }

    @Test
    public void boughtBombShiftsTheNewRecordersSplit() throws InterruptedException {
        BroadCastingMainActivity2 recorder = PkMatchmakingTest.battle(StreamerSession.signIn("riku"),
                TestAccounts.user("nagi", "JP"));
        View competitor = recorder.findViewById(R.id.container_competitor);
        int half = ((View) competitor.getParent()).getWidth() / 2;
        assertEquals(half, competitor.getWidth(), 3);

        viewerBuysTheBox(recorder.getStreamIdString(), () -> competitor.getWidth() < half,
                () -> "the competitor's side: " + competitor.getWidth());
    }

    /**
     * A viewer of the streamer's stream buys the game's item box in the player; the item's effect, which lasts 15 s,
     * reaches the recorder on its own threads and is looked at as soon as it shows; the viewer's chat tells who used it.
     */
    private static void viewerBuysTheBox(String streamId, BooleanSupplier effect, Supplier<String> state) throws InterruptedException {
        Activity top = PlayerScreens.watch(TestAccounts.user("Kei", "JP"), "Kei", streamId);
        PlayerScreens.videoStarts(top);
        Taps.tap(PlayerScreens.player(top).requireView().findViewById(R.id.pkItemBoxImage));
        Screens.settle(top);
        Taps.tap(Taps.fragment(top, PlayerPKItemBoxDialogFragment.class).requireView().findViewById(R.id.button));
        for (long end = System.currentTimeMillis() + 10_000; !effect.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(state.get(), effect.getAsBoolean());
        Screens.settle(top);

        List<String> chat = PlayerScreens.chatRows(top);
        assertTrue(chat.toString(), chat.stream().anyMatch(row -> row.endsWith("Kei  got the shrink effect!")));
    }
}
