package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 29, the legacy path: with the "use new recorder" developer flag off, the recorder link opens the legacy
 * recorder (p7creator.RecorderNavigationActivity verifies on air, then BroadCastingMainActivity); the streamer
 * gives a title and starts: the stream is registered on the server under that title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = StreamerSession.PhoneAudio.class)
public class LegacyGoLiveTest {

    @Test
    public void recorderLinkOpensTheLegacyRecorderAndStartRegistersTheStream() {
        String[] me = StreamerSession.signIn("sora");
        FeatureFlags.useNewRecorder.resetValue();

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://recorder"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(BroadCastingMainActivity.class, top.getClass());

        Taps.tap(top.findViewById(R.id.cast_title_txt));
        ((EditText) top.findViewById(R.id.cast_title_edit_txt)).setText("Evening talk");
        Taps.tap(top.findViewById(R.id.btn_shutter));
        Screens.settle(top);

        JsonObject urlInfo = TestAccounts.call("GET", "onair/verify", me[1], null).getAsJsonObject("urlInfo");
        JsonObject stream = TestAccounts.call("GET", "player/getPlayInfo?streamId="
                + urlInfo.get("streamId").getAsString(), me[1], null).getAsJsonObject("stream");
        assertTrue(stream.get("onAir").getAsBoolean());
        assertEquals("Evening talk", stream.get("title").getAsString());
    }
}
