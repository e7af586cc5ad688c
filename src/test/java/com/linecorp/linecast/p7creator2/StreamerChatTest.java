package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Job 34: once the engine reports the RTMP session up, the recorder loads its play info and its chat joins the
 * stream's room: what a viewer says there shows in the streamer's chat, and the streamer's own message goes out
 * through the on-air API to the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class StreamerChatTest {

    @Test
    public void viewersMessageShowsInStreamersChatAndTheStreamerAnswers() {
        StreamerSession.signIn("aoi");
        BroadCastingMainActivity2 recorder = (BroadCastingMainActivity2) Screens.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://recorder")).addCategory(Intent.CATEGORY_BROWSABLE));
        recorder.findViewById(R.id.btn_shutter).performClick();
        Screens.settle(recorder);
        StreamerSession.sessionConnected(recorder);
        Screens.settle(recorder);
        String streamId = recorder.getStreamIdString();

        String[] viewer = StreamerSession.signUp("kenta");
        String room = StreamerSession.call("GET", "player/findChatRoom?streamId=" + streamId, viewer[1], null)
                .get("url").getAsString();
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(room)
                .header("X-CastService-Client-AccessToken", viewer[1]).build(), new WebSocketListener() { });
        JsonObject message = new JsonObject();
        message.addProperty("type", "message");
        JsonObject data = new JsonObject();
        data.addProperty("message", "Hello aoi");
        message.add("data", data);
        socket.send(message.toString());
        Screens.settle(recorder);

        List<String> rows = Taps.rowTexts(recorder.getChatFragment().requireView().findViewById(R.id.chat_recycler_view));
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.contains("kenta") && row.endsWith("Hello aoi")));

        recorder.getChatFragment().sendStreamerChatMessage(streamId, "Welcome kenta", Collections.emptyList());
        Screens.settle(recorder);
        rows = Taps.rowTexts(recorder.getChatFragment().requireView().findViewById(R.id.chat_recycler_view));
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.endsWith("Welcome kenta")));
        socket.close(1000, null);
    }
}
