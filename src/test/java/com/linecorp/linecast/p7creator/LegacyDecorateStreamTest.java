package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.gson.JsonArray;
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

/**
 * Job 33, the legacy path: on air in the legacy recorder, the streamer opens the decorate menu, then its stamps,
 * and picks the "Follow me" text placard: it is registered on the stream (viewers' sync lists it) and shows over
 * the broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class LegacyDecorateStreamTest {

    @Test
    public void textPlacardChosenInStampMenuIsRegisteredOnTheStream() {
        StreamerSession.signIn("mio");
        BroadCastingMainActivity recorder = StreamerSession.legacyOnAir();

        recorder.findViewById(R.id.btn_decorate_menu).performClick();
        Screens.settle(recorder);
        BroadCastingDecorateMenuFragment menu = Taps.fragment(recorder, BroadCastingDecorateMenuFragment.class);
        ((ViewGroup) menu.requireView()).getChildAt(0).performClick();
        Screens.settle(recorder);
        BroadCastingStampMenuFragment stamps = Taps.fragment(recorder, BroadCastingStampMenuFragment.class);
        Taps.tapRow(stamps.requireView().findViewById(R.id.recycler_view), "Follow me");
        Screens.settle(recorder);

        String[] viewer = TestAccounts.user("sora", "JP");
        JsonArray onStream = TestAccounts.call("GET", "player/syncInfo?streamId=" + recorder.getCurrentStreamId(),
                viewer[1], null).getAsJsonArray("decorationList");
        assertEquals(1, onStream.size());
        JsonObject placard = onStream.get(0).getAsJsonObject();
        assertEquals("text", placard.get("type").getAsString());
        assertEquals("text_streamer", placard.get("decorationResourceId").getAsString());
        assertTrue(Screens.texts(recorder).contains("Follow me"));
    }
}
