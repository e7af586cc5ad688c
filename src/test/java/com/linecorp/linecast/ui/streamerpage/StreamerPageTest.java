package com.linecorp.linecast.ui.streamerpage;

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

/** Job 12: a user link opens the streamer's page with the profile and past broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class StreamerPageTest {

    @Test
    public void userLinkOpensStreamerPageWithBroadcasts() {
        String[] mika = TestAccounts.user("Mika", "JP");
        String stream = TestAccounts.goLive(mika, "Sunday cooking", null);
        JsonObject end = new JsonObject();
        end.addProperty("streamId", stream);
        TestAccounts.call("POST", "onair/end", mika[1], end);

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://user/" + mika[0]))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        List<String> texts = Screens.texts(top);
        assertTrue(texts.contains("Mika"));
        assertTrue(texts.contains("Sunday cooking"));
    }
}
