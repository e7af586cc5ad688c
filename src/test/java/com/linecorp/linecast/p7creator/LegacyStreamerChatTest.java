package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.util.KeyboardDetector;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Job 34, the legacy path: on air in the legacy recorder, the chat joins the stream's room: what a viewer says
 * there shows in the streamer's chat and puts the viewer in the status bar's list of active viewers; the
 * streamer's answer, typed and sent, shows in the chat. A tap on the viewer in the active list opens the viewer's
 * profile, where the streamer makes the viewer an admin of the stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class LegacyStreamerChatTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void viewersMessageShowsInChatAndTheActiveViewerIsMadeAdmin() throws InterruptedException {
        String[] me = StreamerSession.signIn("aoi");
        BroadCastingMainActivity recorder = StreamerSession.legacyOnAir();
        StreamerSession.chatJoined(recorder, recorder.chatFragment);
        String streamId = recorder.getCurrentStreamId();

        String[] viewer = TestAccounts.user("kenta", "JP");
        String room = TestAccounts.call("GET", "player/findChatRoom?streamId=" + streamId, viewer[1], null)
                .get("url").getAsString();
        CountDownLatch echoed = new CountDownLatch(1);
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(room)
                .header("X-CastService-Client-AccessToken", viewer[1]).build(), new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        if (text.contains("Hello aoi")) {
                            echoed.countDown();
                        }
                    }
                });
        JsonObject message = new JsonObject();
        message.addProperty("type", "message");
        JsonObject data = new JsonObject();
        data.addProperty("message", "Hello aoi");
        message.add("data", data);
        socket.send(message.toString());
        echoed.await(10, TimeUnit.SECONDS);

        // the streamer's chat socket takes the room's message in on its own thread, on a busy machine a little later
        RecyclerView chat = recorder.chatFragment.requireView().findViewById(R.id.chat_recycler_view);
        for (int i = 0; i < 30 && Taps.rowTexts(chat).stream().noneMatch(row -> row.endsWith("Hello aoi")); i++) {
            Screens.settle(recorder);
        }
        List<String> rows = Taps.rowTexts(chat);
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.contains("kenta") && row.endsWith("Hello aoi")));

        Taps.tap(recorder.findViewById(R.id.btn_comment));
        KeyboardDetector.SoftKeyboardState keyboard = new KeyboardDetector.SoftKeyboardState();
        keyboard.showing = true; // the system's keyboard opens for the input, as the keyboard detector reports it
        keyboard.height = 700;
        recorder.onKeyboardEvent(keyboard);
        Screens.settle(recorder);
        View input = recorder.findViewById(R.id.comment_input_view);
        ((EditText) input.findViewById(R.id.edit_text)).setText("Welcome kenta");
        Taps.tap(input.findViewById(R.id.btn_send));
        Screens.settle(recorder);
        rows = Taps.rowTexts(chat);
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.endsWith("Welcome kenta")));
        Taps.tap(recorder.findViewById(R.id.click_blocking_view)); // a tap beside the input closes the keyboard
        keyboard = new KeyboardDetector.SoftKeyboardState();
        recorder.onKeyboardEvent(keyboard);
        Screens.settle(recorder);

        // the active viewer list takes in who spoke on its updater's next round, at most 10 s later
        RecyclerView active = recorder.statusFragment.requireView().findViewById(R.id.active_user_recycler_view);
        for (int i = 0; i < 10 && active.getAdapter().getItemCount() == 0; i++) {
            Screens.settle(recorder);
        }
        Taps.shown(active);
        Taps.tap(active.getChildAt(0));
        Screens.settle(recorder);
        Taps.tap(Taps.fragment(recorder, ViewerProfileOnRecordingDialogFragment.class).requireDialog()
                .findViewById(R.id.manage));
        Screens.settle(recorder);
        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        options.clickOnItem(Arrays.asList(options.getItems()).indexOf("Set as admin"));
        Screens.settle(recorder);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        Screens.settle(recorder);
        assertTrue(TestAccounts.call("GET", "streamer/getManageInfo?streamId=" + streamId + "&userId=" + viewer[0],
                me[1], null).getAsJsonArray("streamAdminIdList").toString().contains(viewer[0]));
        socket.close(1000, null);
    }
}
