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
        String streamer = token(TestAccounts.signUp("token-Streamer", "Streamer"));
        JsonObject live = new JsonObject();
        live.addProperty("title", "Dinner talk");
        String streamId = TestAccounts.call("POST", "onair/register", streamer, live)
                .getAsJsonObject("urlInfo").get("streamId").getAsString();
        JsonObject poll = new JsonObject();
        poll.addProperty("streamId", streamId);
        poll.addProperty("templateType", "yesno");
        poll.addProperty("question", "Pizza tonight?");
        JsonArray options = new JsonArray();
        options.add("Yes");
        options.add("No");
        poll.add("options", options);
        String pollId = TestAccounts.call("POST", "poll/register", streamer, poll).get("pollId").getAsString();
        JsonObject tokens = TestAccounts.signUp("token-Viewer", "Viewer").getAsJsonObject("authTokenInfo");
        String[] me = {tokens.get("accessToken").getAsString(), tokens.get("refreshToken").getAsString(),
                tokens.get("userId").getAsString()};

        Activity top = PlayerScreens.watch(me, "Viewer", streamId);
        PlayerScreens.videoStarts(top);
        PlayerFragment player = PlayerScreens.player(top);
        player.pollIcon.performClick();
        Screens.settle(top);

        ParticipateYesNoPollWindow window = Taps.fragment(top, ParticipateYesNoPollWindow.class);
        assertNotNull("no poll window", window);
        window.getView().findViewById(R.id.poll_yes_bottom).performClick();
        Screens.settle(top);

        JsonObject answered = TestAccounts.call("GET", "poll/getInfo?pollId=" + pollId, me[0], null);
        assertEquals(0, answered.get("selectedIndex").getAsInt());
        assertEquals(1, answered.getAsJsonArray("options").get(0).getAsJsonObject().get("count").getAsInt());
    }

    private static String token(JsonObject loginInfo) {
        return loginInfo.getAsJsonObject("authTokenInfo").get("accessToken").getAsString();
    }
}
