package com.linecorp.linecast.ui.p7player.multiguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.linecast.ui.p7player.multiguest.debate.MultiGuestDebateFragment;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Job 25: a viewer opens a multi-guest audio stream and sees the room's seats as the server holds them, also once the
 * host kicks a guest out, takes an empty seat and gives it up; a room turned to a debate shows its poll, and the viewer answers it.
 * A viewer already watching follows the debate live: its poll, the answer, the closed poll and the best speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class MultiGuestRoomTest {

    @Test
    public void viewerSeesWhoSitsInTheRoomsSeats() {
        String[] mio = TestAccounts.user("Mio", "JP");
        String streamId = quickRoom(mio);
        // Ren takes seat 3 from the Ren's own phone
        JsonObject seat = new JsonObject();
        seat.addProperty("streamId", streamId);
        seat.addProperty("slotId", 3);
        TestAccounts.call("POST", "multiAudio/join", TestAccounts.user("Ren", "JP")[1], seat);

        Activity top = PlayerScreens.watch(TestAccounts.user("Aki", "JP"), "Aki", streamId);

        MultiGuestFragment room = (MultiGuestFragment) PlayerScreens.player(top).getChildFragmentManager()
                .findFragmentByTag("multi_guest_fragment");
        assertEquals(View.VISIBLE, room.requireView().getVisibility());
        MultiGuestSlotListView seats = room.requireView().findViewById(R.id.slotListView);
        assertEquals(8, seats.getSlots().size());
        assertTrue(texts(seats, 1).contains("Mio"));
        assertTrue(texts(seats, 3).contains("Ren"));
        assertFalse(texts(seats, 2).contains("Ren"));

        // the host kicks Ren out: the viewer's room hears it in its chat and shows seat 3 free
        PlayerScreens.videoStarts(top);
        StreamerSession.chatJoined(top, PlayerScreens.chat(top));
        JsonObject kick = new JsonObject();
        kick.add("multiAudioId", TestAccounts.call("GET", "multiAudio/getInfo?streamId=" + streamId, mio[1], null)
                .getAsJsonArray("slotInfos").get(2).getAsJsonObject().getAsJsonObject("slotPlayInfo").get("multiAudioId"));
        TestAccounts.call("POST", "multiAudio/kickout", mio[1], kick);
        Screens.settle(top);
        assertFalse(texts(seats, 3).contains("Ren"));
    }

    @Test
    public void viewerTakesAnEmptySeatAndTheHostsRoomShowsThem() {
        String[] mio = TestAccounts.user("Mio", "JP");
        String streamId = quickRoom(mio);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity top = PlayerScreens.watch(TestAccounts.user("Aki", "JP"), "Aki", streamId);
        PlayerScreens.videoStarts(top); // the player's chat connects once the stream plays
        StreamerSession.chatJoined(top, PlayerScreens.chat(top));

        MultiGuestFragment room = (MultiGuestFragment) PlayerScreens.player(top).getChildFragmentManager()
                .findFragmentByTag("multi_guest_fragment");
        MultiGuestSlotListView seats = room.requireView().findViewById(R.id.slotListView);
        // the host's room learns from its chat who takes a seat (the recorder's chat handler fills the seat)
        List<String> hostHears = new CopyOnWriteArrayList<>();
        String chat = TestAccounts.call("GET", "player/findChatRoom?streamId=" + streamId, mio[1], null).get("url")
                .getAsString();
        OkHttpClient client = new OkHttpClient();
        WebSocket host = client.newWebSocket(new Request.Builder().url(chat)
                .header("X-CastService-Client-AccessToken", mio[1]).build(), new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket socket, String text) {
                        hostHears.add(text);
                    }
                });
        for (int i = 0; i < 10 && hostHears.isEmpty(); i++) { // the room tells the host's socket it is in
            Screens.settle(top);
        }
        Taps.tap(slot(seats, 2).findViewById(R.id.profileLayer));
        Screens.settle(top);
        host.close(1000, null);
        client.dispatcher().executorService().shutdown();

        JsonObject second = TestAccounts.call("GET", "multiAudio/getInfo?streamId=" + streamId, mio[1], null)
                .getAsJsonArray("slotInfos").get(1).getAsJsonObject();
        assertEquals("Aki", second.getAsJsonObject("slotPlayInfo").getAsJsonObject("user").get("name").getAsString());
        assertTrue(hostHears.stream().anyMatch(m -> m.contains("\"joinMultiAudio\"") && m.contains("\"Aki\"")));
        // the viewer's own player hears the join in its chat and shows Aki in seat 2
        assertTrue(texts(seats, 2).contains("Aki"));

        // the host mutes Aki: the viewer's room hears it in its chat and shows Aki's seat muted
        JsonObject mute = new JsonObject();
        mute.addProperty("multiAudioId", second.getAsJsonObject("slotPlayInfo").get("multiAudioId").getAsString());
        TestAccounts.call("POST", "multiAudio/mute", mio[1], mute);
        Screens.settle(top);
        assertTrue(seats.findSlotInfo(2).isMuted());

        // Aki gives the seat up from it: the server's seat is empty again
        Taps.tap(slot(seats, 2).findViewById(R.id.profileLayer));
        Screens.settle(top);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        Screens.settle(top);
        assertTrue(TestAccounts.call("GET", "multiAudio/getInfo?streamId=" + streamId, mio[1], null)
                .getAsJsonArray("slotInfos").get(1).getAsJsonObject().get("slotPlayInfo").isJsonNull());
    }

    @Test
    public void viewerSeesTheRoomsDebate() {
        String[] mio = TestAccounts.user("Mio", "JP");
        String streamId = quickRoom(mio);
        // Mio turns the room to a debate with its first poll
        JsonObject poll = new JsonObject();
        poll.addProperty("question", "Cats or dogs?");
        poll.add("options", new Gson().toJsonTree(new String[] {"Cats", "Dogs"}));
        JsonObject debate = new JsonObject();
        debate.addProperty("streamId", streamId);
        debate.addProperty("talkType", "DEBATE");
        debate.add("debatePollRequest", poll);
        String talkId = TestAccounts.call("POST", "multiAudio/changeTalkType", mio[1], debate).get("talkId").getAsString();

        String[] aki = TestAccounts.user("Aki", "JP");
        Activity top = PlayerScreens.watch(aki, "Aki", streamId);

        View room = Taps.fragment(top, MultiGuestFragment.class).requireView();
        assertTrue(Screens.texts(room).containsAll(Arrays.asList("Cats or dogs?", "Cats", "Dogs")));
        // Aki taps the first visit's guides away, opens the poll and takes the dogs' side: the server holds the answer
        PlayerScreens.tapGuidesAway(top);
        Taps.tap(room.findViewById(R.id.debateVoteButton));
        Screens.settle(top);
        Taps.tap(Taps.fragment(top, MultiGuestDebateFragment.class).requireView().findViewById(R.id.debateOptionB));
        Screens.settle(top);
        assertEquals(1, TestAccounts.call("GET", "multiAudio/getTalkInfo?streamId=" + streamId + "&talkId=" + talkId,
                aki[1], null).getAsJsonObject("debatePollInfo").get("selectedIndex").getAsInt());
    }

    @Test
    public void viewerFollowsADebateLive() {
        String[] mio = TestAccounts.user("Mio", "JP");
        String streamId = quickRoom(mio);
        String[] ren = TestAccounts.user("Ren", "JP");
        JsonObject seat = new JsonObject();
        seat.addProperty("streamId", streamId);
        seat.addProperty("slotId", 3);
        TestAccounts.call("POST", "multiAudio/join", ren[1], seat);
        String[] aki = TestAccounts.user("Aki", "JP");
        Activity top = PlayerScreens.watch(aki, "Aki", streamId);
        PlayerScreens.videoStarts(top);
        StreamerSession.chatJoined(top, PlayerScreens.chat(top));
        MultiGuestFragment room = Taps.fragment(top, MultiGuestFragment.class);
        MultiGuestSlotListView seats = room.requireView().findViewById(R.id.slotListView);

        // while Aki watches, Mio turns the room to a debate and puts up a poll
        JsonObject debate = new JsonObject();
        debate.addProperty("streamId", streamId);
        debate.addProperty("talkType", "DEBATE");
        String talkId = TestAccounts.call("POST", "multiAudio/changeTalkType", mio[1], debate).get("talkId").getAsString();
        JsonObject poll = new JsonObject();
        poll.addProperty("streamId", streamId);
        poll.addProperty("talkId", talkId);
        poll.addProperty("question", "Cats or dogs?");
        poll.add("options", new Gson().toJsonTree(new String[] {"Cats", "Dogs"}));
        long pollId = TestAccounts.call("POST", "debate/registerPoll", mio[1], poll).get("pollId").getAsLong();
        Screens.settle(top);
        assertTrue(Screens.texts(room.requireView()).containsAll(Arrays.asList("Cats or dogs?", "Cats", "Dogs")));
        assertTrue(PlayerScreens.chatRows(top).contains(top.getString(R.string.liveglobal_stream_desc_newdebate)));

        // Aki takes the dogs' side
        Taps.tap(room.requireView().findViewById(R.id.debateVoteButton));
        Screens.settle(top);
        Taps.tap(Taps.fragment(top, MultiGuestDebateFragment.class).requireView().findViewById(R.id.debateOptionB));
        Screens.settle(top);
        assertEquals(1, TestAccounts.call("GET", "multiAudio/getTalkInfo?streamId=" + streamId + "&talkId=" + talkId,
                aki[1], null).getAsJsonObject("debatePollInfo").get("selectedIndex").getAsInt());

        // Mio closes the poll and names Ren best speaker: Aki's chat says so and Ren's seat wears the badge
        JsonObject close = new JsonObject();
        close.addProperty("pollId", pollId);
        TestAccounts.call("POST", "debate/closePoll", mio[1], close);
        close.addProperty("userId", ren[0]);
        TestAccounts.call("POST", "debate/changeBestSpeaker", mio[1], close);
        Screens.settle(top);
        List<String> rows = PlayerScreens.chatRows(top);
        assertTrue(rows.toString(), rows.contains(top.getString(R.string.liveglobal_poll_toast_pollended)));
        assertTrue(rows.toString(), rows.contains(top.getString(R.string.liveglobal_stream_desc_awardedbest, "Ren")));
        assertEquals(View.VISIBLE, slot(seats, 3).findViewById(R.id.bestSpeakerBadge).getVisibility());
    }

    /** Mio goes on air with a multi-guest audio room whose seats any viewer may take. */
    private static String quickRoom(String[] mio) {
        JsonObject live = new JsonObject();
        live.addProperty("title", "Night radio");
        live.addProperty("liveMode", "MULTI_AUDIO");
        live.addProperty("seatType", "SEAT_TYPE_1");
        String streamId = TestAccounts.call("POST", "onair/register", mio[1], live)
                .getAsJsonObject("urlInfo").get("streamId").getAsString();
        JsonObject quick = new JsonObject();
        quick.addProperty("streamId", streamId);
        quick.addProperty("joinType", "QUICK");
        TestAccounts.call("POST", "streamer/updateJoinType", mio[1], quick);
        return streamId;
    }

    private static MultiGuestSlotView slot(MultiGuestSlotListView seats, int slotId) {
        for (MultiGuestSlotView slot : seats.getSlots()) {
            if (slot.getSlotId() == slotId) {
                return slot;
            }
        }
        throw new AssertionError("no seat " + slotId);
    }

    private static List<String> texts(MultiGuestSlotListView seats, int slotId) {
        for (MultiGuestSlotView slot : seats.getSlots()) {
            if (slot.getSlotId() == slotId) {
                return Screens.texts(slot);
            }
        }
        throw new AssertionError("no seat " + slotId);
    }
}
