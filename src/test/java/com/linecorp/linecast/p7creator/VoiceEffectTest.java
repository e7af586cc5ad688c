package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Job 32: on air in the (legacy) recorder, the streamer picks a voice effect: the recorder keeps it and the
 * server tells the stream's chat room (as a viewer's device in the room receives it) that the effect is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = StreamerSession.PhoneAudio.class)
public class VoiceEffectTest {

    @Test
    public void pickedVoiceEffectIsAnnouncedInTheChatRoom() {
        String[] me = StreamerSession.signIn("yui");
        FeatureFlags.useNewRecorder.resetValue();
        BroadCastingMainActivity recorder = (BroadCastingMainActivity) Screens.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://recorder")).addCategory(Intent.CATEGORY_BROWSABLE));
        ((EditText) recorder.findViewById(R.id.cast_title_edit_txt)).setText("Singing");
        recorder.findViewById(R.id.btn_shutter).performClick();
        Screens.settle(recorder);
        // the streaming engine (native) reports its RTMP session connected
        recorder.broadcastController.onBroadcastSessionStatusChanged(3);
        Screens.settle(recorder);

        String streamId = TestAccounts.call("GET", "onair/verify", me[1], null)
                .getAsJsonObject("urlInfo").get("streamId").getAsString();
        String room = TestAccounts.call("GET", "onair/findChatRoom?streamId=" + streamId, me[1], null)
                .get("url").getAsString();
        List<String> heard = new CopyOnWriteArrayList<>();
        WebSocket viewer = new OkHttpClient().newWebSocket(new Request.Builder().url(room).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        heard.add(text);
                    }
                });

        recorder.findViewById(R.id.btn_filter).performClick();
        Screens.settle(recorder);
        TabLayout tabs = recorder.findViewById(R.id.tabs);
        tabs.getTabAt(BroadCastingFilterStickerFragment.TabType.VOICE.ordinal()).view.performClick();
        Taps.tapText(recorder, "Robot");
        Screens.settle(recorder);
        viewer.close(1000, null);

        assertEquals("robot", recorder.broadcastSettings.voiceEffect);
        assertTrue(heard.toString(), heard.stream().anyMatch(m -> m.contains("\"type\":\"voiceEffect\"")
                && m.contains("\"activated\":true")));
    }
}
