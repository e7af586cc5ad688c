package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: a program link opens the channel's program in the player: the slot's live stream, joined on the server. */
@RunWith(RobolectricTestRunner.class)
public class WatchChannelProgramTest {

    @Test
    public void programLinkPlaysTheSlotsStreamAndJoinsIt() {
        JsonObject ryo = TestAccounts.signUp("token-Ryo", "Ryo").getAsJsonObject("authTokenInfo");
        JsonObject slot = new JsonObject();
        slot.addProperty("channelId", "1");
        slot.addProperty("streamerId", ryo.get("userId").getAsString());
        slot.addProperty("title", "Night jazz session");
        slot.addProperty("startTime", System.currentTimeMillis() - 60_000L);
        slot.addProperty("endTime", System.currentTimeMillis() + 3_600_000L);
        String programId = TestAccounts.call("POST", "operator/channel/schedule", null, slot).get("programId").getAsString();
        JsonObject live = new JsonObject();
        live.addProperty("title", "Jazz at night");
        String streamId = TestAccounts.call("POST", "onair/register", ryo.get("accessToken").getAsString(), live)
                .getAsJsonObject("urlInfo").get("streamId").getAsString();
        String me = TestAccounts.signIn("Viewer").getAsJsonObject("authTokenInfo").get("userId").getAsString();

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://program/" + programId))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        PlayerScreens.subscribersReachable();

        PlayerFragment player = PlayerPages.current(top);
        assertEquals(streamId, player.playInfo.getStream().getStreamId());
        assertTrue(Screens.texts(top).toString(), Screens.texts(top).contains("Music Channel"));
        JsonArray viewers = TestAccounts.call("GET", "onair/getViewers?streamId=" + streamId,
                ryo.get("accessToken").getAsString(), null).getAsJsonArray("data");
        assertEquals(1, viewers.size());
        assertEquals(me, viewers.get(0).getAsJsonObject().get("id").getAsString());
    }
}
