package com.linecorp.linecast.p7creator2.multiguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.p7creator2.BroadCastingMainActivity2;
import com.linecorp.linecast.p7creator2.multiguest.debate.MultiGuestDebateInputFragment;
import com.linecorp.linecast.ui.p7player.multiguest.MultiGuestSlotListView;
import com.linecorp.linecast.ui.p7player.multiguest.MultiGuestSlotView;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Job 36: in the recorder's preview the streamer swipes to the multi-guest mode, picks the seven-seat layout and
 * goes live: the server holds a multi-audio room of seven seats with the streamer in seat 1, and the recorder shows
 * that seat grid as its host's: the streamer in seat 1, the empty seats ones to invite to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class HostMultiGuestRoomTest {

    @Test
    public void streamerHostsASevenSeatRoom() {
        String[] me = StreamerSession.signIn("emi");
        BroadCastingMainActivity2 recorder = hostsSevenSeatRoom();

        JsonArray seats = TestAccounts.call("GET", "multiAudio/getInfo?streamId=" + recorder.getStreamIdString(), me[1], null)
                .getAsJsonArray("slotInfos");
        assertEquals(7, seats.size());
        assertEquals(me[0], seats.get(0).getAsJsonObject().getAsJsonObject("slotPlayInfo")
                .getAsJsonObject("user").get("id").getAsString());
        MultiGuestSlotListView grid = recorder.findViewById(R.id.slotListView);
        assertTrue(grid.isShown());
        assertEquals(7, grid.getSlots().size());
        MultiGuestSlotView hostSeat = grid.getSlots().get(0);
        assertEquals(1, hostSeat.getSlotId());
        assertTrue(Screens.texts(hostSeat).contains("emi"));
        // to the streamer an empty seat is one to invite a viewer to
        ImageView emptySeat = grid.getSlots().get(1).findViewById(R.id.emptyImage);
        assertEquals(R.drawable.multiaudio_vacancy_icn_plus, shadowOf(emptySeat.getDrawable()).getCreatedFromResId());
    }

    /**
     * A viewer says hello in the room's chat; the host taps the message, invites the viewer from the profile and
     * picks seat 2: the server holds the invitation on that seat and the host's seat 2 shows it. The viewer accepts;
     * the host opens the guest's profile from the seat and mutes the guest: the server holds the seat muted.
     */
    @Test
    public void hostInvitesAWatchingViewerToASeat() {
        String[] me = StreamerSession.signIn("emi");
        BroadCastingMainActivity2 recorder = hostsSevenSeatRoom();
        StreamerSession.chatJoined(recorder, recorder.getChatFragment());
        String streamId = recorder.getStreamIdString();
        String[] viewer = TestAccounts.user("kenta", "JP");
        String room = TestAccounts.call("GET", "player/findChatRoom?streamId=" + streamId, viewer[1], null)
                .get("url").getAsString();
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(room)
                .header("X-CastService-Client-AccessToken", viewer[1]).build(), new WebSocketListener() { });
        socket.send("{\"type\":\"message\",\"data\":{\"message\":\"Hello emi\"}}");
        Screens.settle(recorder);

        StreamerSession.clickRow(recorder.getChatFragment().requireView().findViewById(R.id.chat_recycler_view), "Hello emi",
                R.id.background);
        Screens.settle(recorder);
        Taps.tap(Taps.fragment(recorder, ViewerProfileOnRecordingDialogFragment.class).requireDialog()
                .findViewById(R.id.btn_guestcall));
        Screens.settle(recorder);
        Taps.tap(Taps.fragment(recorder, BroadCastingMultiGuestSelectSlotFragment.class).requireView()
                .findViewById(R.id.hSlot2));
        Screens.settle(recorder);
        socket.close(1000, null);

        JsonObject seat = TestAccounts.call("GET", "multiAudio/getInfo?streamId=" + streamId, me[1], null)
                .getAsJsonArray("slotInfos").get(1).getAsJsonObject();
        assertEquals(viewer[0], seat.getAsJsonObject("multiAudioInvitation").getAsJsonObject("user").get("id")
                .getAsString());
        assertNotNull(recorder.getMultiGuestFragment().getSlotInfos().get(1).getMultiAudioInvitation());

        // the viewer accepts on the viewer's own phone; the host taps the guest's seat and mutes the guest
        JsonObject accept = new JsonObject();
        accept.add("multiAudioInvitationId", seat.getAsJsonObject("multiAudioInvitation").get("multiAudioInvitationId"));
        TestAccounts.call("POST", "multiAudio/accept", viewer[1], accept);
        Screens.settle(recorder);
        MultiGuestSlotListView grid = recorder.findViewById(R.id.slotListView);
        Taps.tap(grid.getSlots().get(1).findViewById(R.id.profileLayer));
        Screens.settle(recorder);
        Taps.tap(Taps.fragment(recorder, ViewerProfileOnRecordingDialogFragment.class).requireDialog()
                .findViewById(R.id.manage));
        Screens.settle(recorder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = dialog.getListView();
        Taps.shown(options); // lays the option list out, so that it has its rows; the list takes a row's tap
        int mute = Arrays.asList(shadowOf(dialog).getItems()).indexOf("Mute");
        Taps.shown(options.getChildAt(mute));
        options.performItemClick(options.getChildAt(mute), mute, mute);
        Screens.settle(recorder);

        assertTrue(TestAccounts.call("GET", "multiAudio/getInfo?streamId=" + streamId, me[1], null)
                .getAsJsonArray("slotInfos").get(1).getAsJsonObject().get("mute").getAsBoolean());
    }

    /**
     * The host turns the room to a debate from the room's type page and writes the first poll; the keyboard's done key
     * on the last option starts the debate as the poll's done button does: the server holds a debate in the room.
     */
    @Test
    public void hostStartsADebateWithTheKeyboardsDoneKey() {
        String[] me = StreamerSession.signIn("emi");
        BroadCastingMainActivity2 recorder = hostsSevenSeatRoom();
        Taps.tap(recorder.findViewById(R.id.btn_multi_guest));
        Screens.settle(recorder);
        Taps.tap(Taps.fragment(recorder, BroadCastingMultiGuestSelectTypeFragment.class).requireView()
                .findViewById(R.id.debateContainer));
        Screens.settle(recorder);

        View input = Taps.fragment(recorder, MultiGuestDebateInputFragment.class).requireView();
        ((EditText) input.findViewById(R.id.subjectEditText)).setText("Cats or dogs?");
        ((EditText) input.findViewById(R.id.optionEditA)).setText("Cats");
        EditText optionB = input.findViewById(R.id.optionEditB);
        optionB.setText("Dogs");
        optionB.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.settle(recorder);

        JsonObject room = TestAccounts.call("GET", "multiAudio/getInfo?streamId=" + recorder.getStreamIdString(), me[1],
                null);
        assertFalse(room.toString(), room.get("talkId").isJsonNull());
    }

    /** In the recorder's preview the streamer swipes to the multi-guest mode, picks the seven-seat layout, goes live. */
    private static BroadCastingMainActivity2 hostsSevenSeatRoom() {
        BroadCastingMainActivity2 recorder = StreamerSession.open();
        ((ViewPager) recorder.findViewById(R.id.mode_icon_viewpager)).setCurrentItem(2);
        Taps.tap(recorder.findViewById(R.id.multiGuestSeatType2));
        Screens.settle(recorder);
        return StreamerSession.onAir(recorder);
    }
}
