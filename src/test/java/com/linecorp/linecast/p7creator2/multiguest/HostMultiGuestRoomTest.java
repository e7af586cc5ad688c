package com.linecorp.linecast.p7creator2.multiguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.p7creator2.BroadCastingMainActivity2;
import com.linecorp.linecast.ui.p7player.multiguest.MultiGuestSlotListView;
import com.linecorp.linecast.ui.p7player.multiguest.MultiGuestSlotView;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        BroadCastingMainActivity2 recorder = StreamerSession.open();
        ((ViewPager) recorder.findViewById(R.id.mode_icon_viewpager)).setCurrentItem(2);
        recorder.findViewById(R.id.multiGuestSeatType2).performClick();
        Screens.settle(recorder);
        StreamerSession.onAir(recorder);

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
}
