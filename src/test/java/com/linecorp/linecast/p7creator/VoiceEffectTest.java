/*
 * Puts the legacy recorder on air for a signed-in streamer and opens a socket on the stream's chat
 * room with the streamer's own credential, then picks the Robot effect from the filter panel's
 * voice tab; the test checks both the recorder's settings and the messages the socket collected.
 */
package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.prototype.VoiceEffectListFragment;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;

/**
 * Job 32: on air in the (legacy) recorder, the streamer picks a voice effect: the recorder keeps it and the
 * server tells the stream's chat room (as a viewer's device in the room receives it) that the effect is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class VoiceEffectTest {

    @Test
    public void pickedVoiceEffectIsAnnouncedInTheChatRoom() {
        String[] me = StreamerSession.signIn("yui");
        BroadCastingMainActivity recorder = StreamerSession.legacyOnAir();
        // A copy-on-write list, so it can be added to while the test later streams over it.
        List<String> heard = new CopyOnWriteArrayList<>();
        // Opened before any tap, so the announcement sent when the effect is picked arrives while
        // it listens.
        WebSocket viewer = TestAccounts.listen(recorder.getCurrentStreamId(), me[1], heard);

        Taps.tap(recorder.findViewById(R.id.btn_filter));
        Screens.settle(recorder);
        TabLayout tabs = recorder.findViewById(R.id.tabs);
        // The tab is found by the enum's ordinal, so the tabs must be laid out in TabType's
        // declaration order.
        Taps.tap(tabs.getTabAt(BroadCastingFilterStickerFragment.TabType.VOICE.ordinal()).view);
        Taps.tapRow(Taps.fragment(recorder, VoiceEffectListFragment.class).requireView().findViewById(R.id.recycler_view),
                "Robot");
        Screens.settle(recorder);
        // 1000 is the normal WebSocket close code; the list keeps whatever arrived before this
        // point.
        viewer.close(1000, null);

        // The row reads "Robot" but the setting holds the lowercase key.
        assertEquals("robot", recorder.broadcastSettings.voiceEffect);
        // Matches raw JSON text, so the key and value must appear with no spaces around the colon.
        assertTrue(heard.toString(), heard.stream().anyMatch(m -> m.contains("\"type\":\"voiceEffect\"")
                && m.contains("\"activated\":true")));
    }
}
