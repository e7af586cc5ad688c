package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.dialog.EndWithMessageFragment;
import com.linecorp.linecast.ui.p7player.dialog.FinishedProgramFragment;
import com.linecorp.live.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localapi.Accounts;

/**
 * Job 17: a program link opens the channel's program in the player: while its streamer broadcasts on the slot the
 * stream registered on it, joined on the server, and its chat; before that the waiting screen; once the slot is over
 * the finished screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchChannelProgramTest {

    @Test
    public void programLinkPlaysTheSlotsStreamAndJoinsIt() {
        String[] ryo = TestAccounts.user("Ryo", "JP");
        // The slot began a minute ago and ends an hour from now, so it is running when the link
        // opens.
        String programId = slot(ryo[0], -60_000L, 3_600_000L);
        JsonObject register = new JsonObject();
        // The program id comes back as a string but is sent as a number under scheduleId.
        register.addProperty("scheduleId", Long.parseLong(programId));
        // The registered stream's id is read from urlInfo.streamId in the response.
        String streamId = TestAccounts.call("POST", "channel/registerStream", ryo[1], register)
                .getAsJsonObject("urlInfo").get("streamId").getAsString();
        String[] me = TestAccounts.user("Viewer", "JP");
        TestAccounts.signIn(me, "Viewer");

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://program/" + programId))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        PlayerFragment player = PlayerScreens.loadedPlayer(top);
        assertEquals(streamId, player.playInfo.getStream().getStreamId());
        // The screen's texts go into the assert message, so a failure shows what was on screen.
        assertTrue(Screens.texts(top).toString(), Screens.texts(top).contains("Music Channel"));
        // The list holds exactly one entry, the viewer's id, so the link joined the slot's stream
        // once.
        assertEquals(Collections.singletonList(me[0]), Accounts.viewers(streamId));

        // the program's chat connects by itself: the host's line and the viewer's comment show as rows
        StreamerSession.chatJoined(top, PlayerScreens.chat(top));
        JsonObject line = new JsonObject();
        line.addProperty("streamId", streamId);
        line.addProperty("message", "Welcome to the session");
        // The host's line is posted to the server with Ryo's token; the viewer's comment goes
        // through the player's own chat.
        TestAccounts.call("POST", "onair/sendMessage", ryo[1], line);
        PlayerScreens.chat(top).sendChatMessage("Lovely tune", null, Collections.emptyList());
        Screens.settle(top);
        List<String> rows = PlayerScreens.chatRows(top);
        // A row must carry the sender's name and end with the message, so the two assertions tell
        // the host's row from the viewer's.
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.contains("Ryo") && row.endsWith("Welcome to the session")));
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.contains("Viewer") && row.endsWith("Lovely tune")));
    }

    @Test
    public void programWhoseStreamerIsNotLiveYetShowsTheWaitingScreen() {
        String[] ryo = TestAccounts.user("Ryo", "JP");
        String programId = slot(ryo[0], -60_000L, 3_600_000L);
        // This stream is never registered on the slot, so the slot stays without a stream even
        // though Ryo is live.
        TestAccounts.goLive(ryo, "Not on the slot", null); // a plain broadcast is no program of the slot
        TestAccounts.signIn(TestAccounts.user("Viewer", "JP"), "Viewer");

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://program/" + programId))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        // This is the expected waiting text, formatted with the streamer's name "Ryo".
        String waiting = top.getString(R.string.liveglobal_channelstream_desc_startingsoon, "Ryo");
        assertTrue(Screens.texts(top).toString(), Screens.texts(top).contains(waiting));
    }

    @Test
    public void programWhoseSlotIsOverShowsTheFinishedScreen() {
        // The slot ran from two hours ago to one hour ago, so it is over when the link opens.
        String programId = slot(TestAccounts.user("Ryo", "JP")[0], -7_200_000L, -3_600_000L);
        TestAccounts.signIn(TestAccounts.user("Viewer", "JP"), "Viewer");

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://program/" + programId))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        assertNotNull(Taps.fragment(top, FinishedProgramFragment.class));
        assertNull(PlayerScreens.player(top));
    }

    @Test
    public void programLinkToAProgramThatIsGoneShowsTheEndMessageWithoutTheSpinner() {
        TestAccounts.signIn(TestAccounts.user("Viewer", "JP"), "Viewer");

        // 424242 is a program id that no test created.
        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://program/424242"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        assertNotNull(Taps.fragment(top, EndWithMessageFragment.class));
        // The loading view must be GONE, not just covered by the end message.
        assertEquals(View.GONE, Taps.fragment(top, PlayerContainerFragment.class).programLoadingView.getVisibility());
    }

    /** The operator slots the streamer into channel 1, from and to the given times from now; the program's id. */
    private static String slot(String streamerId, long start, long end) {
        // For example, start -60_000 and end 3_600_000 put startTime one minute before now and
        // endTime one hour after it. Each time is taken from a separate clock read.
        JsonObject slot = new JsonObject();
        slot.addProperty("channelId", "1");
        slot.addProperty("streamerId", streamerId);
        slot.addProperty("title", "Night jazz session");
        slot.addProperty("startTime", System.currentTimeMillis() + start);
        slot.addProperty("endTime", System.currentTimeMillis() + end);
        // The operator call takes no user token (null); the new program's id is read from
        // programId in the response.
        return TestAccounts.call("POST", "operator/channel/schedule", null, slot).get("programId").getAsString();
    }
}
