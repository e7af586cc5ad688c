package com.linecorp.linecast.ui.p7player.multiguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 25: a viewer opens a multi-guest audio stream and sees the room's seats as the server holds them. */
@RunWith(RobolectricTestRunner.class)
public class MultiGuestRoomTest {

    @Test
    public void viewerSeesWhoSitsInTheRoomsSeats() {
        String[] mio = TestAccounts.user("Mio", "JP");
        JsonObject live = new JsonObject();
        live.addProperty("title", "Night radio");
        live.addProperty("liveMode", "MULTI_AUDIO");
        live.addProperty("seatType", "SEAT_TYPE_1");
        String streamId = TestAccounts.call("POST", "onair/register", mio[1], live)
                .getAsJsonObject("urlInfo").get("streamId").getAsString();
        // the streamer opens the seats to all; Ren takes seat 3 from the Ren's own phone
        JsonObject quick = new JsonObject();
        quick.addProperty("streamId", streamId);
        quick.addProperty("joinType", "QUICK");
        TestAccounts.call("POST", "streamer/updateJoinType", mio[1], quick);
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
