package com.linecorp.linecast.ui.p7player.multiguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Job 25: a viewer opens a multi-guest audio stream and sees the room's seats as the server holds them, and takes an
 * empty seat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class MultiGuestRoomTest {

    @Test
    public void viewerSeesWhoSitsInTheRoomsSeats() {
        String[] mio = TestAccounts.user("Mio", "JP");
        String streamId = quickRoom(mio);
        // Ren takes seat 3 from Ren's own phone
        JsonObject seat = new JsonObject();
        seat.addProperty("streamId", streamId);
        seat.addProperty("slotId", 3);
        TestAccounts.call("POST", "multiAudio/join", TestAccounts.user("Ren", "JP")[1], seat);

        Activity top = PlayerScreens.watch(TestAccounts.user("Aki", "JP"), "Aki", streamId);

        MultiGuestFragment room = room(top);
        assertEquals(View.VISIBLE, room.requireView().getVisibility());
        MultiGuestSlotListView seats = room.requireView().findViewById(R.id.slotListView);
        assertEquals(8, seats.getSlots().size());
        assertTrue(texts(seats, 1).contains("Mio"));
        assertTrue(texts(seats, 3).contains("Ren"));
        assertFalse(texts(seats, 2).contains("Ren"));
    }

    @Test
    public void viewerTakesAnEmptySeatAndTheHostsRoomShowsThem() {
        String[] mio = TestAccounts.user("Mio", "JP");
        String streamId = quickRoom(mio);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity top = PlayerScreens.watch(TestAccounts.user("Aki", "JP"), "Aki", streamId);

        MultiGuestSlotListView seats = room(top).requireView().findViewById(R.id.slotListView);
        Taps.tap(slot(seats, 2).findViewById(R.id.profileLayer));
        Screens.settle(top);

        JsonObject info = TestAccounts.call("GET", "multiAudio/getInfo?streamId=" + streamId, mio[1], null);
        JsonObject second = info.getAsJsonArray("slotInfos").get(1).getAsJsonObject();
        assertEquals(2, second.get("slotId").getAsInt());
        assertEquals("Aki", second.getAsJsonObject("slotPlayInfo").getAsJsonObject("user").get("name").getAsString());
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

    private static MultiGuestFragment room(Activity top) {
        return (MultiGuestFragment) PlayerScreens.player(top).getChildFragmentManager().findFragmentByTag("multi_guest_fragment");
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
        return Screens.texts(slot(seats, slotId));
    }
}
