package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Job 34: once the engine reports the RTMP session up, the recorder loads its play info and its chat joins the
 * stream's room: what a viewer says there shows in the streamer's chat, and the streamer answers through the chat
 * input, which the viewer hears. A tap on the viewer's message opens the viewer's profile, where the streamer
 * makes the viewer an admin of the stream, then blocks the viewer after the block popup asks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class StreamerChatTest {

    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Test
    public void viewersMessageShowsInStreamersChatAndTheStreamerAnswers() {
        String[] me = StreamerSession.signIn("aoi");
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        StreamerSession.chatJoined(recorder, recorder.getChatFragment());
        String streamId = recorder.getStreamIdString();
        String[] viewer = TestAccounts.user("kenta", "JP");
        WebSocket socket = viewerSays(recorder, viewer, "Hello aoi");
        RecyclerView chat = recorder.getChatFragment().requireView().findViewById(R.id.chat_recycler_view);
        List<String> rows = Taps.rowTexts(chat);
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.contains("kenta") && row.endsWith("Hello aoi")));

        Taps.tap(recorder.findViewById(R.id.btn_comment));
        Screens.settle(recorder);
        EditText input = recorder.findViewById(R.id.comment_input_view).findViewById(R.id.edit_text);
        Taps.shown(input);
        input.setText("Welcome kenta");
        Taps.tap(recorder.findViewById(R.id.comment_input_view).findViewById(R.id.btn_send));
        Screens.settle(recorder);
        assertTrue(heard.toString(), heard.stream().anyMatch(m -> m.contains("Welcome kenta")));

        openProfileOption(recorder, chat, "Set as admin");
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        Screens.settle(recorder);
        assertTrue(manageInfo(me, streamId, viewer).getAsJsonArray("streamAdminIdList").toString().contains(viewer[0]));

        // Block asks first (the popup says what blocking does), then blocks
        openProfileOption(recorder, chat, "Block");
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(recorder.getString(R.string.linelivede_blockconfirmpopup_desc_ifyoublock)));
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        Screens.settle(recorder);
        assertTrue(manageInfo(me, streamId, viewer).get("blockedByStreamer").getAsBoolean());
        socket.close(1000, null);
    }

    /**
     * During a PK battle the streamer taps Guest call on a viewer's profile: the notice says no guest can be invited
     * during a match, the profile stays open, and its Block still asks to block the viewer.
     */
    @Test
    public void guestCallRefusedDuringPkLeavesBlockOnTheProfile() {
        String[] me = StreamerSession.signIn("aoi");
        String[] rival = TestAccounts.user("nagi", "JP");
        TestAccounts.goLive(rival, "Nagi's room", null);
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        StreamerSession.chatJoined(recorder, recorder.getChatFragment());
        TestAccounts.call("POST", "pk/invite", rival[1], PkAcceptTest.inviteTo(me));
        Screens.settle(recorder);
        Taps.tap(recorder.findViewById(R.id.btn_pk_frame));
        Screens.settle(recorder);
        Taps.tapRow(Taps.fragment(recorder, BroadCastingPKInviteFragment.class).requireView()
                .findViewById(R.id.receivedRecyclerView), "nagi");
        Screens.settle(recorder);
        Taps.tap(Taps.fragment(recorder, BroadCastingPKAcceptFragment.class).requireView().findViewById(R.id.startBtn));
        Screens.settle(recorder);
        assertTrue(recorder.isPkActive());

        WebSocket socket = viewerSays(recorder, TestAccounts.user("kenta", "JP"), "Hello aoi");
        RecyclerView chat = recorder.getChatFragment().requireView().findViewById(R.id.chat_recycler_view);
        StreamerSession.clickRow(chat, "Hello aoi", R.id.background);
        Screens.settle(recorder);
        Taps.tap(Taps.fragment(recorder, ViewerProfileOnRecordingDialogFragment.class).requireDialog()
                .findViewById(R.id.btn_guestcall));
        Screens.settle(recorder);
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(recorder.getString(R.string.liveglobal_battlepopup_desc_unabletoinviteguestduringmatch)));
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        Screens.settle(recorder);

        openProfileOption(recorder, chat, "Block");
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(recorder.getString(R.string.linelivede_blockconfirmpopup_desc_ifyoublock)));
        socket.close(1000, null);
    }

    /** The viewer's device in the stream's chat room says the message; what it hears goes into heard. */
    private WebSocket viewerSays(BroadCastingMainActivity2 recorder, String[] viewer, String text) {
        String room = TestAccounts.call("GET", "player/findChatRoom?streamId=" + recorder.getStreamIdString(), viewer[1],
                null).get("url").getAsString();
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(room)
                .header("X-CastService-Client-AccessToken", viewer[1]).build(), new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String message) {
                        heard.add(message);
                    }
                });
        JsonObject message = new JsonObject();
        message.addProperty("type", "message");
        JsonObject data = new JsonObject();
        data.addProperty("message", text);
        message.add("data", data);
        socket.send(message.toString());
        Screens.settle(recorder);
        return socket;
    }

    /** Taps the viewer's message, then the profile's manage button, then the option. */
    private static void openProfileOption(BroadCastingMainActivity2 recorder, RecyclerView chat, String option) {
        // the chat list has no height of its own (fragment_chat.xml): the row made by its adapter takes the tap
        StreamerSession.clickRow(chat, "Hello aoi", R.id.background);
        Screens.settle(recorder);
        Taps.tap(Taps.fragment(recorder, ViewerProfileOnRecordingDialogFragment.class).requireDialog()
                .findViewById(R.id.manage));
        Screens.settle(recorder);
        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        options.clickOnItem(Arrays.asList(options.getItems()).indexOf(option));
        Screens.settle(recorder);
    }

    private static JsonObject manageInfo(String[] me, String streamId, String[] viewer) {
        return TestAccounts.call("GET", "streamer/getManageInfo?streamId=" + streamId + "&userId=" + viewer[0], me[1], null);
    }
}
