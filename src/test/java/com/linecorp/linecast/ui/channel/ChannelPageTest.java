package com.linecorp.linecast.ui.channel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: a channel link opens the official channel's page with its program schedule. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPageTest {

    @Test
    public void channelPageShowsUpcomingPrograms() {
        String[] ryo = TestAccounts.user("Ryo", "JP");
        JsonObject slot = new JsonObject();
        slot.addProperty("channelId", "1");
        slot.addProperty("streamerId", ryo[0]);
        slot.addProperty("title", "Night jazz session");
        slot.addProperty("startTime", System.currentTimeMillis() + 3_600_000L);
        slot.addProperty("endTime", System.currentTimeMillis() + 7_200_000L);
        TestAccounts.call("POST", "operator/channel/schedule", null, slot);

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://channel/1"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        List<String> texts = Screens.texts(top);
        assertTrue(texts.contains("Music Channel"));
        assertTrue(texts.contains("Night jazz session"));
    }
}
