package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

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
 * Job 33: on air, the streamer opens the decorate menu, then its stamps, and picks the "Follow me" text placard:
 * it is registered on the stream (viewers' sync lists it) and shows over the broadcast. Then, from the menu again, a
 * second placard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class DecorateStreamTest {

    @Test
    public void textPlacardChosenInStampMenuIsRegisteredOnTheStream() {
        StreamerSession.signIn("mio");
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        textPlacardIsRegistered(recorder, recorder.getStreamIdString(), BroadCastingDecorateMenuFragment.class,
                BroadCastingStampMenuFragment.class);

        // the menu is back once the stamp menu has closed: a second placard, of the same type, takes the first's place
        Taps.tap(recorder.findViewById(R.id.btn_decorate_menu));
        Screens.settle(recorder);
        Taps.tap(((ViewGroup) Taps.fragment(recorder, BroadCastingDecorateMenuFragment.class).requireView()).getChildAt(0));
        Screens.settle(recorder);
        Taps.tapRow(Taps.fragment(recorder, BroadCastingStampMenuFragment.class).requireView().findViewById(R.id.recycler_view),
                "Instagram");
        Screens.settle(recorder);
        JsonArray onStream = TestAccounts.call("GET", "player/syncInfo?streamId=" + recorder.getStreamIdString(),
                TestAccounts.user("kai", "JP")[1], null).getAsJsonArray("decorationList");
        assertEquals(1, onStream.size());
        assertEquals("text_instagram", onStream.get(0).getAsJsonObject().get("decorationResourceId").getAsString());
    }

    /** The job's steps in a recorder on air with the given stream, whose menus are of the given classes. */
    public static void textPlacardIsRegistered(Activity recorder, String streamId,
            Class<? extends Fragment> decorateMenu, Class<? extends Fragment> stampMenu) {
        Taps.tap(recorder.findViewById(R.id.btn_decorate_menu));
        Screens.settle(recorder);
        Taps.tap(((ViewGroup) Taps.fragment(recorder, decorateMenu).requireView()).getChildAt(0));
        Screens.settle(recorder);
        Taps.tapRow(Taps.fragment(recorder, stampMenu).requireView().findViewById(R.id.recycler_view), "Follow me");
        Screens.settle(recorder);

        String[] viewer = TestAccounts.user("sora", "JP");
        JsonArray onStream = TestAccounts.call("GET", "player/syncInfo?streamId=" + streamId,
                viewer[1], null).getAsJsonArray("decorationList");
        assertEquals(1, onStream.size());
        JsonObject placard = onStream.get(0).getAsJsonObject();
        assertEquals("text", placard.get("type").getAsString());
        assertEquals("text_streamer", placard.get("decorationResourceId").getAsString());
        assertTrue(Screens.texts(recorder).contains("Follow me"));
    }
}
