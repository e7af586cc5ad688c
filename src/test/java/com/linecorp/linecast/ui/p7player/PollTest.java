package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.poll.windows.ParticipateYesNoPollWindow;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: a viewer in a live stream sees the streamer's poll icon, opens the poll and answers it. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    @Test
    public void viewerAnswersTheStreamersPoll() {
        String[] streamer = TestAccounts.user("Streamer", "JP");
        String streamId = TestAccounts.goLive(streamer, "Dinner talk", null);
        JsonObject poll = new JsonObject();
        poll.addProperty("streamId", streamId);
        poll.addProperty("templateType", "yesno");
        poll.addProperty("question", "Pizza tonight?");
        JsonArray options = new JsonArray();
        options.add("Yes");
        options.add("No");
        poll.add("options", options);
        String pollId = TestAccounts.call("POST", "poll/register", streamer[1], poll).get("pollId").getAsString();
        String[] me = TestAccounts.user("Viewer", "JP");

        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        PlayerFragment player = PlayerScreens.player(top);
        player.pollIcon.performClick();
        Screens.settle(top);

        ParticipateYesNoPollWindow window = Taps.fragment(top, ParticipateYesNoPollWindow.class);
        assertNotNull("no poll window", window);
        window.getView().findViewById(R.id.poll_yes_bottom).performClick();
        Screens.settle(top);

        JsonObject answered = TestAccounts.call("GET", "poll/getInfo?pollId=" + pollId, me[1], null);
        assertEquals(0, answered.get("selectedIndex").getAsInt());
        assertEquals(1, answered.getAsJsonArray("options").get(0).getAsJsonObject().get("count").getAsInt());
    }
}
