package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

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
 * Job 32: on air in the new recorder, the streamer opens the decorate menu's voice panel and picks
 * a voice effect: the server tells the stream's chat room (as a viewer's device in the room receives it) that the
 * effect is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class VoiceEffect2Test {

    @Test
    public void pickedVoiceEffectIsAnnouncedInTheChatRoom() {
        String[] me = StreamerSession.signIn("yui");
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        List<String> heard = new CopyOnWriteArrayList<>();
        WebSocket viewer = TestAccounts.listen(recorder.getStreamIdString(), me[1], heard);
        Taps.tap(recorder.findViewById(R.id.btn_decorate_menu));
        Screens.settle(recorder);
        // the menu's fourth item, voice
        Taps.tap(((ViewGroup) Taps.fragment(recorder, BroadCastingDecorateMenuFragment.class).requireView())
                .getChildAt(5));
        Screens.settle(recorder);
        StreamerSession.clickRow(Taps.fragment(recorder, VoiceEffectListFragment.class).getRecyclerView(), "Robot", 0);
        Screens.settle(recorder);
        viewer.close(1000, null);

        assertTrue(heard.toString(), heard.stream().anyMatch(m -> m.contains("\"type\":\"voiceEffect\"")
                && m.contains("\"activated\":true")));
    }
}
