package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Job 34: once the engine reports the RTMP session up, the recorder loads its play info and its chat joins the
 * stream's room: what a viewer says there shows in the streamer's chat, and the streamer's own message goes out
 * through the on-air API to the room. A tap on the viewer's message opens the viewer's profile, where the streamer
 * makes the viewer an admin of the stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class StreamerChatTest {

    @Test
    public void viewersMessageShowsInStreamersChatAndTheStreamerAnswers() {
        String[] me = StreamerSession.signIn("aoi");
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        String streamId = recorder.getStreamIdString();

        String[] viewer = TestAccounts.user("kenta", "JP");
        String room = TestAccounts.call("GET", "player/findChatRoom?streamId=" + streamId, viewer[1], null)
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

        tapMessage(recorder.getChatFragment().requireView().findViewById(R.id.chat_recycler_view), "Hello aoi");
        Screens.settle(recorder);
        Taps.fragment(recorder, ViewerProfileOnRecordingDialogFragment.class).requireDialog().findViewById(R.id.manage)
                .performClick();
        Screens.settle(recorder);
        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        options.clickOnItem(Arrays.asList(options.getItems()).indexOf("Set as admin"));
        Screens.settle(recorder);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive).performClick();
        Screens.settle(recorder);
        assertTrue(TestAccounts.call("GET", "streamer/getManageInfo?streamId=" + streamId + "&userId=" + viewer[0],
                me[1], null).getAsJsonArray("streamAdminIdList").toString().contains(viewer[0]));
        socket.close(1000, null);
    }

    /** Taps the chat message row that shows the text (its background takes the tap). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void tapMessage(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (Screens.texts(holder.itemView).stream().anyMatch(row -> row.endsWith(text))) {
                holder.itemView.findViewById(R.id.background).performClick();
                return;
            }
        }
        throw new AssertionError("no message " + text);
    }
}
