/*
 * Each test puts a streamer on air and opens a yes/no poll through the server's poll API with the
 * streamer's token, while a viewer watches through PlayerScreens. The first test opens the poll
 * before the viewer arrives and answers it from the poll icon. The other two open it after the
 * viewer's chat is joined, so it reaches the player live, and they expect the poll window to end
 * in its RESULT phase.
 */
package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.poll.windows.ParticipateYesNoPollWindow;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 21: polls in a live stream. A viewer opens the streamer's poll from its icon and answers it; a poll opened while
 * the viewer watches pops up, and when the streamer closes it the viewer sees the result.
 */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    @Test
    public void viewerAnswersTheStreamersPoll() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Dinner talk", null);
        // The poll already exists when the viewer arrives, so it is opened from the icon rather
        // than by a pop-up.
        String pollId = openPoll(streamer, streamId);
        String[] me = TestAccounts.user("Viewer", "JP");

        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        // Playing is reported to the player's listener directly, since no real video frames arrive
        // in the test.
        PlayerScreens.videoStarts(top);
        PlayerFragment player = PlayerScreens.player(top);
        Taps.tap(player.pollIcon);
        Screens.settle(top);

        ParticipateYesNoPollWindow window = Taps.fragment(top, ParticipateYesNoPollWindow.class);
        assertNotNull("no poll window", window);
        // The yes button is option 0, so the server should then report selectedIndex 0 and a count
        // of 1 on option 0.
        Taps.tap(window.getView().findViewById(R.id.poll_yes_bottom));
        Screens.settle(top);

        // getInfo is asked with the viewer's token, so selectedIndex is this viewer's own answer.
        JsonObject answered = TestAccounts.call("GET", "poll/getInfo?pollId=" + pollId, me[1], null);
        assertEquals(0, answered.get("selectedIndex").getAsInt());
        assertEquals(1, answered.getAsJsonArray("options").get(0).getAsJsonObject().get("count").getAsInt());
    }

    @Test
    public void pollOpenedWhileWatchingPopsUpAndItsClosingShowsTheResult() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Dinner talk", null);
        Activity top = PlayerScreens.watch(TestAccounts.user("Viewer", "JP"), "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        // The chat is marked joined before the poll opens, because here the window must arrive on
        // its own rather than from the icon.
        StreamerSession.chatJoined(top, PlayerScreens.chat(top));

        String pollId = openPoll(streamer, streamId);
        Screens.settle(top);
        ParticipateYesNoPollWindow window = Taps.fragment(top, ParticipateYesNoPollWindow.class);
        assertNotNull("no poll window", window);
        assertTrue(Screens.texts(window.getView()).contains("Pizza tonight?"));

        JsonObject answer = new JsonObject();
        answer.addProperty("pollId", Long.parseLong(pollId));
        answer.addProperty("selectedIndex", 1);
        // A second viewer, Fan, picks option 1 ("No"); as the only answer it makes that option
        // 100%.
        TestAccounts.call("POST", "poll/submitAnswer", TestAccounts.user("Fan", "JP")[1], answer);
        // The answer object also serves as the close body because it already holds the pollId; its
        // selectedIndex is sent along.
        TestAccounts.call("POST", "poll/close", streamer[1], answer);
        Screens.settle(top);

        window = Taps.fragment(top, ParticipateYesNoPollWindow.class);
        // The window is looked up again after the close and must carry the RESULT phase in its
        // arguments.
        assertEquals("RESULT", window.getArguments().getString("PHASE_TYPE"));
        assertTrue(Screens.texts(window.getView()).toString(), Screens.texts(window.getView()).contains("100%"));
    }

    @Test
    public void pollOpenedAndClosedBeforeTheViewerCatchesUpStillShowsTheResult() throws InterruptedException {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Dinner talk", null);
        Activity top = PlayerScreens.watch(TestAccounts.user("Viewer", "JP"), "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        StreamerSession.chatJoined(top, PlayerScreens.chat(top));

        String pollId = openPoll(streamer, streamId);
        JsonObject close = new JsonObject();
        close.addProperty("pollId", Long.parseLong(pollId));
        // There is no settle between opening and closing the poll, so the viewer never handles the
        // answering phase, yet the window is still expected in RESULT.
        TestAccounts.call("POST", "poll/close", streamer[1], close);
        // Both payloads reach the player before it handles either of them.
        Thread.sleep(500);
        Screens.settle(top);

        ParticipateYesNoPollWindow window = Taps.fragment(top, ParticipateYesNoPollWindow.class);
        assertNotNull("no poll window", window);
        assertEquals("RESULT", window.getArguments().getString("PHASE_TYPE"));
    }

    /** The streamer opens a yes/no poll in the stream; its id. */
    private static String openPoll(String[] streamer, String streamId) {
        JsonObject poll = new JsonObject();
        poll.addProperty("streamId", streamId);
        poll.addProperty("templateType", "yesno");
        poll.addProperty("question", "Pizza tonight?");
        JsonArray options = new JsonArray();
        options.add("Yes");
        options.add("No");
        poll.add("options", options);
        // The pollId from poll/register's response is returned as a string, and callers parse it
        // back to a long where the API body needs a number.
        return TestAccounts.call("POST", "poll/register", streamer[1], poll).get("pollId").getAsString();
    }
}
